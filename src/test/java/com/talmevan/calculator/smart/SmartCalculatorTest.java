package com.talmevan.calculator.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.talmevan.calculator.MainActivity;
import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.calculator.ui.CalculatorFragment;
import com.talmevan.calculator.utils.RemoteConfigHelper;
import com.talmevan.stubs.Backend;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 16-18: the Smart Calculator windows, tap-to-add and the permission helper. */
@RunWith(RobolectricTestRunner.class)
public class SmartCalculatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String access = app.getPackageName() + "/" + SelectionAccessibilityService.class.getName();

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        TestSupport.clear("com.talmevan.calculator.smart.FloatingCalculatorService", "instance");
    }

    /** A cached config, written the way Session.saveConfig writes it. */
    private void config(String json) {
        app.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("cfg", json).putLong("cfg_ok", System.currentTimeMillis()).commit();
    }

    private void allowSmart() { config("{\"ads_enabled\":false,\"subscription_enabled\":false}"); }

    private void grantBoth() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, access);
    }

    /** Hosts CalculatorFragment as the app does and presses its Smart button. */
    private ActivityController<AppCompatActivity> pressSmart() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.Theme_MyApp);
        c.setup();
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CalculatorFragment()).commitNow();
        c.get().findViewById(R.id.btnSmart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The watcher's next check brings the app back; the user lands on the screen again. */
    private void backInApp(ActivityController<AppCompatActivity> c) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        c.pause().resume();
    }

    private FloatingCalculatorService start() {
        return Robolectric.buildService(FloatingCalculatorService.class).create().startCommand(0, 0).get();
    }

    /** The service's overlay windows (the host screen and its dialogs are windows too). */
    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        return wm.getViews().stream().filter(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static void press(View win, String... keys) {
        for (String k : keys) touch(win.findViewWithTag(k), MotionEvent.ACTION_DOWN);
    }

    private static String text(View win, int id) {
        return ((TextView) win.findViewById(id)).getText().toString();
    }

    private static AccessibilityEvent click(String pkg, String cls, String text) {
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
        e.setPackageName(pkg);
        e.setClassName(cls);
        e.getText().add(text);
        return e;
    }

    @Test
    public void smartButtonStartsTheServiceWhoseWindowTakesKeysAddsWindowsBubbleAndHistory() {
        allowSmart();
        grantBoth();
        pressSmart();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingCalculatorService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FloatingCalculatorService.class, started).create().startCommand(0, 0);
        View w = windows().get(0);
        assertEquals(View.VISIBLE, w.findViewById(R.id.fcKeypad).getVisibility());
        press(w, "1", "2", "+", "3");
        assertEquals("15.00", text(w, R.id.fcTotal));

        w.findViewById(R.id.fcHistoryBtn).performClick();
        String history = text(w, R.id.fcHistoryText);
        assertTrue(history, history.contains("▶ Live • Smart • ") && history.contains("12 + 3\n= 15"));

        w.findViewById(R.id.fcAddTab).performClick();
        assertEquals(2, windows().size());
        View w2 = windows().get(1);
        assertEquals("Smart 2  ✎", text(w2, R.id.fcName));

        w2.findViewById(R.id.fcMin).performClick();
        View bubble = windows().get(1);
        assertEquals(w, windows().get(0));
        assertTrue(bubble instanceof TextView && bubble != w2);
        touch(bubble, MotionEvent.ACTION_DOWN);
        touch(bubble, MotionEvent.ACTION_UP);
        assertEquals(List.of(w, w2), windows());
    }

    @Test
    public void aLockedConfigShowsTheLockedDialogAndTheServiceStopsItself() {
        config("{\"ads_enabled\":false,\"subscription_enabled\":true,\"trial_enabled\":true,\"trial_days\":7}");
        grantBoth();
        pressSmart();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Free trial", text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals("Sign in with your Gmail to start your free 7-day trial of Smart Calculator.",
                text(d, android.R.id.message));
        assertNull(shadowOf(app).getNextStartedService());
        FloatingCalculatorService s = start();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void aTrialSignInThatEndsAfterThePageIsGoneStillRefreshesTheConfig() {
        Backend.start();
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@example.com", "com.google"));
        config("{\"ads_enabled\":false,\"subscription_enabled\":true,\"trial_enabled\":true,\"trial_days\":7}");
        ActivityController<AppCompatActivity> c = pressSmart();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().getSupportFragmentManager().beginTransaction()
                .remove(c.get().getSupportFragmentManager().getFragments().get(0)).commitNow();
        TestSupport.await(() -> "ana@example.com".equals(RemoteConfigHelper.latest(app).email));
        assertEquals("ana@example.com", RemoteConfigHelper.latest(app).email);
    }

    @Test
    public void tappedAmountIsAddedPasswordIgnoredHomeCollapses() {
        allowSmart();
        start();
        View w = windows().get(0);
        SelectionAccessibilityService a = Robolectric.setupService(SelectionAccessibilityService.class);

        a.onAccessibilityEvent(click("com.bank.app", "android.widget.TextView", "Total ৳1,250.50"));
        assertEquals("1,250.50", text(w, R.id.fcTotal));
        assertEquals("+ 1,250.50 added", text(w, R.id.fcHint));

        AccessibilityEvent pw = click("com.bank.app", "android.widget.TextView", "5000");
        pw.setPassword(true);
        a.onAccessibilityEvent(pw);
        assertEquals("1,250.50", text(w, R.id.fcTotal));

        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.launcher";
        home.activityInfo.name = "com.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        AccessibilityEvent front = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        front.setPackageName("com.launcher");
        a.onAccessibilityEvent(front);
        assertFalse(windows().contains(w));
        assertFalse(FloatingCalculatorService.isTapAddOn());
    }

    @Test
    public void inputBoxesOwnWindowsAndTextWithoutAmountAreNotAdded() {
        allowSmart();
        start();
        View w = windows().get(0);
        SelectionAccessibilityService a = Robolectric.setupService(SelectionAccessibilityService.class);
        a.onAccessibilityEvent(click("com.chat.app", "android.widget.EditText", "700"));
        a.onAccessibilityEvent(click(app.getPackageName(), "android.widget.TextView", "700"));
        assertEquals("0.00", text(w, R.id.fcTotal));
        a.onAccessibilityEvent(click("com.chat.app", "android.widget.TextView", "See you at 10:30"));
        assertEquals("0.00", text(w, R.id.fcTotal));
        assertEquals("No amount in what you tapped", text(w, R.id.fcHint));
    }

    @Test
    public void smartDialogOpensBothSettingsPagesTheGrantsBringTheAppBackAndMinimizeStarts() {
        allowSmart();
        ActivityController<AppCompatActivity> c = pressSmart();
        View d = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertFalse(d.findViewById(R.id.btnGrantAccessibility).isEnabled());   // overlay first
        d.findViewById(R.id.btnGrantOverlay).performClick();
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        backInApp(c);
        assertEquals(View.GONE, d.findViewById(R.id.btnGrantOverlay).getVisibility());

        d.findViewById(R.id.btnGrantAccessibility).performClick();
        AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Accessibility permission", shadowOf(disclosure).getTitle());
        disclosure.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertEquals(access, settings.getStringExtra(":settings:fragment_args_key"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, access);
        backInApp(c);

        d.findViewById(R.id.btnSmartMinimize).performClick();
        assertEquals(FloatingCalculatorService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void amountExtractorSkipsTimesDatesPhonesLongNumbersAndUnits() {
        assertEquals("500", AmountExtractor.lastAmount("Paid 500 at 10:30 PM"));
        assertEquals("750", AmountExtractor.lastAmount("750 due 10/06/2026"));
        assertEquals("750", AmountExtractor.lastAmount("750 due 10.06.2026"));
        assertEquals("300", AmountExtractor.lastAmount("Send 300 to +880 1712-345678"));
        assertEquals("450", AmountExtractor.lastAmount("Pay 450 from 01712345678"));
        assertNull(AmountExtractor.lastAmount("Order 1234567"));
        assertEquals("299", AmountExtractor.lastAmount("299 for 5 GB, 30 days"));
        assertEquals("150", AmountExtractor.lastAmount("150 টাকা ৩০ দিন"));
        assertNull(AmountExtractor.lastAmount("Balance 0"));
        assertEquals("1250.00", AmountExtractor.lastAmount("Tk 1,250.00 debited from your account"));
        assertEquals("5000.00", AmountExtractor.lastAmount("Received +5000.00"));
        assertEquals("99.99", AmountExtractor.lastAmount("Price 99.99"));
        assertNull(AmountExtractor.lastAmount("Order 1234567.50"));
        assertEquals("299.50", AmountExtractor.lastAmount("299.50 for 1.5 GB on 10.06.2026"));
    }

    @Test
    public void amountExtractorReadsGroupedAndBanglaDigits() {
        assertEquals("1250", AmountExtractor.lastAmount("Total ৳1,250"));
        assertEquals("120500", AmountExtractor.lastAmount("Paid 1,20,500 at 13:45"));
        assertEquals("500", AmountExtractor.lastAmount("মোট ৳৫০০"));
        assertEquals("1500", AmountExtractor.lastAmount("মোট ১,৫০০ টাকা"));
    }
}

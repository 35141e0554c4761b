/*
 * Checks SettingsActivity's rows, switches and status card against a config cached in the
 * "session" preferences. setUp starts a Backend with down(true), so the screen's live fetch fails
 * and the cached config decides the rows. open() writes the config JSON with a cfg_ok stamp,
 * clears RemoteConfigHelper's in-memory latest, and builds the activity through its full
 * lifecycle. The controller is kept so the dark-mode test can pick up the recreated instance. A
 * session saved before open() decides which signed-in rows appear, and each open() replaces the
 * activity field.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.talmevan.calculator.MainActivity;
import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.calculator.utils.BackupHelper;
import com.talmevan.calculator.utils.Session;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Job 9: settings rows by sign-in state and config, switches, status card, page rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // The screen's config fetch fails, so the rows come from the cached config each test sets.
        Backend.start().down(true);
    }

    /** Caches a server config the way Session.saveConfig does, then opens the screen. */
    private void open(String configJson) {
        // cfg_ok is stamped with the current time. commit writes synchronously, so the cache is on
        // disk before the activity reads it during setup.
        ctx.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("cfg", configJson).putLong("cfg_ok", System.currentTimeMillis()).commit();
        // The in-memory latest config is cleared so the screen has to take the config just written
        // rather than one left from an earlier open.
        TestSupport.clear("com.talmevan.calculator.utils.RemoteConfigHelper", "latest");
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Produces UTC ISO-8601 with a literal Z, the form the config's trial_ends_at uses.
     */
    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    @Test
    public void rowsFollowSignInStateAndConfig() {
        // While signed out, every account-bound row and the status card stay hidden, even though
        // subscriptions are enabled.
        open("{\"ads_enabled\":false,\"subscription_enabled\":true}");
        for (int id : new int[]{R.id.rowSubscription, R.id.rowHistory, R.id.rowBackup,
                R.id.rowAutoBackup, R.id.rowContact, R.id.tvAccountSub, R.id.cardStatus}) {
            assertEquals(View.GONE, shown(id));
        }
        assertEquals("Login with Google", text(R.id.tvAccountTitle));

        Session.get(ctx).save("tok", "ann@example.com");
        // support_call is an empty string, so the call button stays hidden while the WhatsApp
        // button shows.
        open("{\"ads_enabled\":false,\"subscription_enabled\":true,\"access_required\":true,"
                + "\"support_whatsapp\":\"017-1234 5678\",\"support_call\":\"\"}");
        for (int id : new int[]{R.id.rowSubscription, R.id.rowHistory, R.id.rowBackup,
                R.id.rowAutoBackup, R.id.rowContact, R.id.btnWhatsapp, R.id.cardStatus}) {
            assertEquals(View.VISIBLE, shown(id));
        }
        assertEquals(View.GONE, shown(R.id.btnCall));
        assertEquals("Sign out", text(R.id.tvAccountTitle));
        assertEquals("ann@example.com", text(R.id.tvAccountSub));
        // A new account has no backup yet and no plan, so the status card shows no countdown line.
        assertEquals("No backup yet · saves your calculations to your account", text(R.id.tvBackupSub));
        assertEquals("No active plan", text(R.id.tvStatusTitle));
        assertEquals(View.GONE, shown(R.id.tvStatusTime));

        activity.findViewById(R.id.btnWhatsapp).performClick();
        // The number is normalised before building the link: separators are removed and the
        // leading 0 becomes 880, so 017-1234 5678 becomes 01712345678 and then 8801712345678.
        assertEquals("https://wa.me/8801712345678",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.rowHistory).performClick();
        assertEquals(PaymentHistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Sales off and no subscription: the row goes.
        open("{\"ads_enabled\":false,\"subscription_enabled\":false}");
        assertEquals(View.GONE, shown(R.id.rowSubscription));

        // When signed in, the account row asks for confirmation; the positive button signs out,
        // and the looper runs so the toast and the row refresh take effect.
        activity.findViewById(R.id.rowAccount).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Session.get(ctx).isLoggedIn());
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertEquals("Login with Google", text(R.id.tvAccountTitle));
        // The backup row depends on sign-in, so it disappears as soon as the session is cleared.
        assertEquals(View.GONE, shown(R.id.rowBackup));
    }

    @Test
    public void darkModeAndAutoBackupSwitchesPersist() {
        open("{\"ads_enabled\":false}");
        SwitchCompat auto = activity.findViewById(R.id.switchAutoBackup);
        // Auto backup starts checked, and a click writes the new value straight away, as
        // BackupHelper.isAuto shows.
        assertTrue(auto.isChecked());
        auto.performClick();
        assertFalse(BackupHelper.isAuto(ctx));
        ((SwitchCompat) activity.findViewById(R.id.switchDark)).performClick();
        // The dark switch changes the app-wide default night mode, not just this screen's.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // The night-mode change recreates the screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the recreation run, after which controller.get() returns a new instance;
        // both switches must come back with their saved states.
        assertTrue(activity != controller.get());
        activity = controller.get();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switchDark)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switchAutoBackup)).isChecked());
    }

    @Test
    public void statusCardCountsDownARunningTrial() throws Exception {
        Session.get(ctx).save("tok", "ann@example.com");
        // The trial ends 2 days and 3 hours from now. A few milliseconds pass before the first
        // draw, so the time reads "2 days 02:59:5x", which the prefix check allows.
        long end = System.currentTimeMillis() + 2 * 86_400_000L + 3 * 3_600_000L;
        open("{\"ads_enabled\":false,\"user\":{\"trial_active\":true,\"status\":\"active\","
                + "\"trial_ends_at\":\"" + iso(end) + "\"}}");
        assertEquals(View.VISIBLE, shown(R.id.cardStatus));
        assertEquals("🎁 Free trial", text(R.id.tvStatusTitle));
        String first = text(R.id.tvStatusTime);
        assertTrue(first, first.startsWith("2 days 02:5"));
        assertTrue(text(R.id.tvStatusNote).startsWith("Time left · ends "));

        // The real sleep moves the wall clock as well as the looper clock, so the next tick shows
        // less time left. Equal-length strings then compare lower, for example 02:59:58 against
        // 02:59:59.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(R.id.tvStatusTime).compareTo(first) < 0);
    }

    @Test
    public void exchangeRowOpensMainActivityOnTheExchangePage() {
        open("{\"ads_enabled\":false}");
        // The exchange row returns to the existing MainActivity with open=exchange, and the
        // settings screen finishes.
        activity.findViewById(R.id.rowExchange).performClick();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("exchange", i.getStringExtra("open"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags());
        assertTrue(activity.isFinishing());
    }
}

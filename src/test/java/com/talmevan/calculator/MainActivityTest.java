package com.talmevan.calculator;

import static com.talmevan.calculator.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import com.talmevan.calculator.ui.SettingsActivity;
import com.talmevan.calculator.utils.Session;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 1 and 2: the start screen's pages, settings item, dark mode and access gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        Backend.start();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.talmevan.calculator", MainActivity.class.getName());
    }

    @Test
    public void openExtraSelectsThePageAndSettingsItemOpensSettings() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putBoolean("dark_mode", true).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                launcher().putExtra("open", "exchange")).setup();
        MainActivity a = c.get();
        ViewPager2 pager = a.findViewById(R.id.fragmentContainer);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        c.newIntent(new Intent(a, MainActivity.class).putExtra("open", "unit"));
        assertEquals(2, pager.getCurrentItem());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessRequiredKeepsThePagesBehindTheGateUntilATrialRuns() throws Exception {
        Backend backend = Backend.start();
        backend.settings().put("access_required", true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity a = c.get();
        TextView title = a.findViewById(R.id.tvTitle);
        await(() -> title.isShown());
        assertEquals("Sign in required", title.getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fragmentContainer).getVisibility());

        Session.get(a).save(backend.session("ana@example.com"), "ana@example.com");
        a.findViewById(R.id.btnSecondary).performClick();
        await(() -> !title.isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragmentContainer).getVisibility());
        c.pause();
    }
}

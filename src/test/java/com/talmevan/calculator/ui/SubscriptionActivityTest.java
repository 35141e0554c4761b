/*
 * Checks SubscriptionActivity's plan list, its best-value badge and selection, and the Continue
 * flow. setUp starts a Backend and puts three plans into its settings. open() caches those
 * settings as the config, builds the activity, and waits until the progress view is gone. The
 * tests then read rows in plansContainer, click rows or Continue, and inspect the next started
 * activity or the visible messages. The static await is shared with PaymentWebActivityTest and
 * turns a wait that ran out into a failure.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.calculator.utils.ApiConfig;
import com.talmevan.calculator.utils.Session;
import com.talmevan.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;

/** Job 13: the plans list, its best-value badge and selection, and Continue. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * Prices per day work out to 49/7 = 7.00, 99/30 = 3.30 and 999.5/365 ≈ 2.74, so Yearly is the
     * cheapest per day and gets the badge. The fractional 999.5 checks two-decimal price
     * formatting.
     */
    private static final String PLANS = "[{\"id\":1,\"name\":\"Weekly\",\"description\":\"\",\"duration_days\":7,\"price_bdt\":49},"
            + "{\"id\":2,\"name\":\"Monthly\",\"description\":\"Full access, no ads\",\"duration_days\":30,\"price_bdt\":99},"
            + "{\"id\":3,\"name\":\"Yearly\",\"description\":\"Best for savers\",\"duration_days\":365,\"price_bdt\":999.5}]";

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        backend = Backend.start();
        // The plans go into the backend's own settings, so both the live config fetch and the copy
        // written by cacheConfig carry them.
        backend.settings().put("plans", new JSONArray(PLANS));
    }

    /** Caches the backend's config in the "session" prefs the way Session.saveConfig does. */
    private void cacheConfig() {
        // The backend's current settings are copied at call time, so any setting changed before
        // open() reaches the cached config too.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("cfg", backend.settings().toString())
                .putLong("cfg_ok", System.currentTimeMillis()).commit();
    }

    /** Starts the screen and waits until its config fetch has answered. */
    private SubscriptionActivity open() {
        cacheConfig();
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        View progress = a.findViewById(R.id.progress);
        await(() -> progress.getVisibility() == View.GONE);
        return a;
    }

    /**
     * TestSupport.await can return with the condition still false, so the condition is checked
     * once more and a timeout fails the test instead of letting it go on.
     */
    static void await(BooleanSupplier done) {
        TestSupport.await(done);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void plansShowWithPricesBadgeOnCheapestPerDayAndTapSelects() {
        SubscriptionActivity a = open();
        LinearLayout list = a.findViewById(R.id.plansContainer);
        assertEquals(3, list.getChildCount());
        View week = list.getChildAt(0), month = list.getChildAt(1), year = list.getChildAt(2);

        assertEquals("Weekly", text(week, R.id.tvPlanName));
        assertEquals("7 days", text(week, R.id.tvPlanDesc));
        // A whole price shows without decimals, while 999.5 shows as 999.50.
        assertEquals("৳49", text(week, R.id.tvPlanPrice));
        assertEquals("for week", text(week, R.id.tvPlanPer));
        assertEquals("30 days", text(month, R.id.tvPlanDesc));
        assertEquals("for month", text(month, R.id.tvPlanPer));
        assertEquals("Best for savers", text(year, R.id.tvPlanDesc));
        assertEquals("৳999.50", text(year, R.id.tvPlanPrice));
        assertEquals("for year", text(year, R.id.tvPlanPer));

        assertEquals(View.GONE, week.findViewById(R.id.tvPlanBadge).getVisibility());
        assertEquals(View.GONE, month.findViewById(R.id.tvPlanBadge).getVisibility());
        assertEquals(View.VISIBLE, year.findViewById(R.id.tvPlanBadge).getVisibility());
        // The best-value plan starts selected, and the Continue button carries its price.
        assertEquals("◉", text(year, R.id.planRadio));
        assertEquals("Continue  •  ৳999.50", text(a.findViewById(android.R.id.content), R.id.btnContinue));

        // Tapping another row moves the radio mark from Yearly to Weekly and rewrites the button
        // text with the new price.
        week.findViewById(R.id.planRow).performClick();
        assertEquals("◉", text(week, R.id.planRadio));
        assertEquals("○", text(year, R.id.planRadio));
        assertEquals("Continue  •  ৳49", text(a.findViewById(android.R.id.content), R.id.btnContinue));
    }

    @Test
    public void continueSignedOutSignsInThenOpensCheckout() {
        // A com.google account is added to the shadow AccountManager, so the sign-in started by
        // Continue has an account to use.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("user@example.com", "com.google"));
        SubscriptionActivity a = open();
        a.findViewById(R.id.btnContinue).performClick();
        // While signed out, Continue first shows a dialog while the sign-in runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The test waits for the checkout launch; by then the dialog is closed, and the URL
        // carries the preselected plan 3 and the newly saved token.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("Signed in as user@example.com", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiConfig.BASE_URL + "/checkout.php?plan_id=3&token="
                + Session.get(a).token(), next.getStringExtra(PaymentWebActivity.EXTRA_URL));
    }

    @Test
    public void continueSignedInOpensCheckoutForSelectedPlan() {
        String token = backend.session("user@example.com");
        Session.get(RuntimeEnvironment.getApplication()).save(token, "user@example.com");
        SubscriptionActivity a = open();
        ((LinearLayout) a.findViewById(R.id.plansContainer)).getChildAt(1)
                .findViewById(R.id.planRow).performClick();
        a.findViewById(R.id.btnContinue).performClick();
        // A signed-in user skips the dialog. The row at index 1 is the Monthly plan, so checkout
        // opens with plan_id=2.
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiConfig.BASE_URL + "/checkout.php?plan_id=2&token=" + token,
                next.getStringExtra(PaymentWebActivity.EXTRA_URL));
    }

    @Test
    public void noPlansWhenSalesOffOrAlreadySubscribed() throws Exception {
        // With sales off, the screen shows a hint, hides the buy bar and builds no plan rows.
        backend.settings().put("subscription_enabled", false);
        SubscriptionActivity a = open();
        assertEquals("Premium is not available right now.", text(a.findViewById(android.R.id.content), R.id.tvHint));
        assertEquals(View.GONE, a.findViewById(R.id.buyBar).getVisibility());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.plansContainer)).getChildCount());

        // Statics are cleared so the second open() starts from scratch; the same Backend object
        // keeps serving the settings and the session.
        TestSupport.resetStatics();
        backend.settings().put("subscription_enabled", true);
        String token = backend.session("paid@example.com");
        // A paid checkout for plan 3 makes this account a Yearly subscriber, so the screen shows
        // the status text, hides the pay box and lists no plans.
        Backend.load(ApiConfig.BASE_URL + "/checkout.php?plan_id=3&token=" + token);
        backend.markPaid("paid@example.com");
        Session.get(RuntimeEnvironment.getApplication()).save(token, "paid@example.com");
        a = open();
        assertTrue(text(a.findViewById(android.R.id.content), R.id.tvStatus)
                .startsWith("✅ Premium is active\nYearly\nValid until "));
        assertEquals(View.GONE, a.findViewById(R.id.payBox).getVisibility());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.plansContainer)).getChildCount());
    }
}

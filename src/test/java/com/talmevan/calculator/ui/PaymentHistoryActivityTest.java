/*
 * Checks PaymentHistoryActivity against a Backend started fresh for each test. setUp clears shared
 * statics and starts the backend, and each test then saves a session and, where needed, creates
 * payments. Only then does open() build the activity and wait for its load to finish. The first
 * test expects one card per payment, newest first, each with plan, amount, method line, TrxID row
 * and status. The second expects the empty-list message, and then the sign-in message with no
 * cards when the session token is unknown.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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

/** Job 15: payment history cards from the stand-in backend, and its messages. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryActivityTest {

    private static final String EMAIL = "ann@example.com";
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Backend backend;
    private PaymentHistoryActivity activity;

    @Before
    public void setUp() {
        // Statics are reset before the backend starts so that a session or config cached by an
        // earlier test cannot leak into this one.
        TestSupport.resetStatics();
        backend = Backend.start();
    }

    private void open() {
        activity = Robolectric.buildActivity(PaymentHistoryActivity.class).setup().get();
        // The progress view goes GONE only once the async load has answered, so the assertions see
        // drawn cards or a message rather than a half-built screen.
        TestSupport.await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentsShowAsCardsNewestFirstWithTheirStatus() throws Exception {
        String token = backend.session(EMAIL);
        Session.get(ctx).save(token, EMAIL);
        // The plan id is appended per call; the test expects plan 2 to show as Yearly ৳799 and
        // plan 1 as Monthly ৳99.
        String checkout = ApiConfig.BASE_URL + "/checkout.php?token=" + token + "&plan_id=";
        // Three checkouts happen in this order: plan 2, then marked paid; plan 1, then marked
        // failed with a reason; plan 1 again, left pending. Newest-first order therefore puts
        // pending at index 0, failed at 1 and paid at 2.
        Backend.load(checkout + "2");
        backend.markPaid(EMAIL);
        Backend.load(checkout + "1");
        backend.markFailed(EMAIL, "Wrong TrxID");
        Backend.load(checkout + "1");

        open();
        LinearLayout list = activity.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());

        View pending = list.getChildAt(0);
        assertEquals("Monthly", text(pending, R.id.tvPlan));
        assertEquals("৳99", text(pending, R.id.tvAmount));
        // Only the method prefix and the presence of a digit after the separator are checked, so
        // the exact formatting of the rest of the line is not pinned.
        assertTrue(text(pending, R.id.tvMeta).matches("bKash · .*\\d.*"));
        // A pending payment has no transaction id yet, so its TrxID row is hidden rather than
        // shown blank.
        assertEquals(View.GONE, pending.findViewById(R.id.tvTrx).getVisibility());
        assertEquals("⏳ Pending verification", text(pending, R.id.tvStatus));

        View failed = list.getChildAt(1);
        // The expected ids follow checkout order: TRX1 on the first, paid checkout and TRX2 on the
        // second, failed one.
        assertEquals("TrxID: TRX2", text(failed, R.id.tvTrx));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tvTrx).getVisibility());
        assertEquals("❌ Failed — Wrong TrxID", text(failed, R.id.tvStatus));

        View paid = list.getChildAt(2);
        assertEquals("Yearly", text(paid, R.id.tvPlan));
        assertEquals("৳799", text(paid, R.id.tvAmount));
        assertEquals("TrxID: TRX1", text(paid, R.id.tvTrx));
        assertEquals("✅ Subscription activated", text(paid, R.id.tvStatus));
    }

    @Test
    public void emptyHistoryAndStaleSessionShowTheirMessages() {
        Session.get(ctx).save(backend.session(EMAIL), EMAIL);
        open();
        // The session is valid but no checkout was made, so tvEmpty carries the empty-history
        // text; the view is found through the content root.
        assertEquals("No payments yet.", text(activity.findViewById(android.R.id.content), R.id.tvEmpty));

        // The backend never issued this token, so the history request fails and the screen must
        // fall back to the sign-in message.
        Session.get(ctx).save("expired-token", EMAIL);
        // open() builds a new activity and replaces the field, so the following lookups read the
        // second screen, not the first.
        open();
        TextView message = activity.findViewById(R.id.tvEmpty);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Could not load history. Please sign in again.", message.getText().toString());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.list)).getChildCount());
    }
}

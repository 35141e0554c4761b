/*
 * Adds ExchangeRateFragment to a bare activity while RatesServer runs, or after it is stopped, to
 * check conversion, currency picking and failure handling. Rate fetches finish asynchronously, so
 * waitFor polls until the shown text matches before asserting. pick() opens a currency label's
 * dialog, types a filter query and clicks the first matching item.
 */
package com.talmevan.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talmevan.calculator.R;
import com.talmevan.calculator.TestSupport;
import com.talmevan.stubs.RatesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** Job 7: currency exchange against the stand-in rates server. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRateFragmentTest {

    /**
     * Compared verbatim with the failure toast, so the text must match exactly.
     */
    private static final String LOAD_FAILED = "রেট লোড করা যায়নি, ইন্টারনেট চেক করুন";

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        // The server runs before any fragment is added, so the first fetch can reach it.
        RatesServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private TextView show() {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ExchangeRateFragment()).commitNow();
        return activity.findViewById(R.id.tvConvertedAmount);
    }

    /** Polls the main looper until the supplier gives the expected value or ~5 s pass. */
    private static void waitFor(Object expected, Supplier<Object> actual) {
        TestSupport.await(() -> expected.equals(actual.get()));
        assertEquals(expected, actual.get());
    }

    private void pick(int labelId, String query) {
        activity.findViewById(labelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is expected to hold the filter EditText at index 0 and the ListView at
        // index 1.
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) layout.getChildAt(0)).setText(query);
        ListView list = (ListView) layout.getChildAt(1);
        // Position 0 is the first item left after filtering.
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void typedAmountConvertsAndPickersSwitchCurrencies() throws Exception {
        TextView result = show();
        TextView updated = activity.findViewById(R.id.tvUpdatedAt);
        EditText amount = activity.findViewById(R.id.etAmount);
        waitFor("Updated: 2026-12-15", () -> updated.getText().toString());
        // With no amount typed, the result shows 0.00.
        assertEquals("0.00", result.getText().toString());

        amount.setText("10");
        // No wait is needed: once rates are loaded, the result updates as soon as the text
        // changes, with four decimals.
        assertEquals("1,105.0000", result.getText().toString());

        pick(R.id.tvToCurrency, "rupee");
        assertEquals("Indian Rupee INR  ▾",
                ((TextView) activity.findViewById(R.id.tvToCurrency)).getText().toString());
        // Changing only the target currency reuses the loaded rates, so the update is immediate.
        assertEquals("832.0000", result.getText().toString());

        pick(R.id.tvFromCurrency, "eur");
        // A new base needs its own rates, so the result is awaited.
        waitFor("904.3478", () -> result.getText().toString());
        assertEquals("Euro EUR  ▾",
                ((TextView) activity.findViewById(R.id.tvFromCurrency)).getText().toString());

        // The old base's rates are not used for the new base while its rates are missing.
        RatesServer.stop();
        pick(R.id.tvFromCurrency, "pound");
        // With no rates for the new base, the placeholder "..." shows instead of a figure from the
        // euro rates.
        assertEquals("...", result.getText().toString());
        waitFor(LOAD_FAILED, () -> ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFetchShowsItsToast() throws Exception {
        RatesServer.stop();
        TextView result = show();
        waitFor(LOAD_FAILED, () -> ShadowToast.getTextOfLatestToast());
        assertEquals("...", result.getText().toString());
    }

    @Test
    public void aFailureAfterThePageIsGoneShowsNothing() {
        RatesServer.stop();
        ExchangeRateFragment page = new ExchangeRateFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page).commitNow();
        // The page is removed before its failing fetch can report.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        long end = System.currentTimeMillis() + 1000;
        // The condition depends only on the clock, so this waits about a second while await keeps
        // polling.
        TestSupport.await(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

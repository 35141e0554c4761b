/*
 * Fetches the signed-in user's payment records from the history endpoint through ApiClient and
 * shows one card per record, or a single message line. load shows a spinner, and the asynchronous
 * callback hides it, clears the container and then picks between an error message, an empty
 * message or the cards. card turns each JSON record into a row with its amount, method and date,
 * transaction id and status. The small static helpers only map raw field values to display text.
 */
package com.talmevan.calculator.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talmevan.calculator.R;
import com.talmevan.calculator.utils.ApiClient;
import com.talmevan.calculator.utils.ApiConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentHistoryActivity extends AppCompatActivity {

    private LinearLayout list;
    private TextView tvEmpty;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Payment history");
        }

        list = findViewById(R.id.list);
        tvEmpty = findViewById(R.id.tvEmpty);
        progress = findViewById(R.id.progress);

        load();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void load() {
        progress.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
        ApiClient.call(this, "GET",
                ApiConfig.HISTORY_URL, null, r -> {
                    // The response can arrive after the screen is gone, so views are not touched
                    // on a destroyed activity.
                    if (isDestroyed()) return;
                    progress.setVisibility(View.GONE);
                    list.removeAllViews();
                    // Checked in order: a network failure, then an HTTP failure or success false,
                    // then a missing or empty items array.
                    if (r.networkError) { showMessage("No internet connection."); return; }
                    if (!r.ok() || !r.json.optBoolean("success")) {
                        showMessage("Could not load history. Please sign in again."); return;
                    }
                    JSONArray items = r.json.optJSONArray("items");
                    if (items == null || items.length() == 0) {
                        showMessage("No payments yet."); return;
                    }
                    LayoutInflater inf = LayoutInflater.from(this);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        // Array entries that are not JSON objects are skipped.
                        if (item != null) list.addView(card(inf, item));
                    }
                });
    }

    private void showMessage(String text) {
        tvEmpty.setText(text);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    private View card(LayoutInflater inf, JSONObject p) {
        View v = inf.inflate(R.layout.item_payment, list, false);
        ((TextView) v.findViewById(R.id.tvPlan)).setText(p.optString("plan_name", ""));

        double amt = p.optDouble("amount", 0);
        // Whole amounts drop the decimal part: 500.0 shows as "500", and 499.5 stays "499.5". A
        // missing amount shows as 0.
        String amtTxt = (amt == Math.floor(amt))
                ? String.valueOf((long) amt) : String.valueOf(amt);
        ((TextView) v.findViewById(R.id.tvAmount)).setText("৳" + amtTxt);

        ((TextView) v.findViewById(R.id.tvMeta)).setText(
                methodLabel(p.optString("method", "")) + " \u00b7 " + dateLabel(p.optString("created_at", "")));

        String trx = p.optString("trx_id", "");
        TextView tvTrx = v.findViewById(R.id.tvTrx);
        // The transaction line is set and shown only when an id is present; otherwise its layout
        // visibility is left as is.
        if (!trx.isEmpty()) { tvTrx.setText("TrxID: " + trx); tvTrx.setVisibility(View.VISIBLE); }

        TextView tvStatus = v.findViewById(R.id.tvStatus);
        String status = p.optString("status", "");
        String note = p.optString("note", "");
        // Any status other than "success" or "pending", including a missing one, is shown as
        // failed, with the server's note appended when non-empty.
        if ("success".equals(status)) {
            tvStatus.setText("✅ Subscription activated");
            tvStatus.setTextColor(0xFF2E7D32);
        } else if ("pending".equals(status)) {
            tvStatus.setText("⏳ Pending verification");
            tvStatus.setTextColor(0xFFEF6C00);
        } else {
            tvStatus.setText("❌ Failed" + (note.isEmpty() ? "" : " — " + note));
            tvStatus.setTextColor(0xFFC62828);
        }
        return v;
    }

    private static String methodLabel(String m) {
        switch (m) {
            case "bkash": return "bKash";
            case "nagad": return "Nagad";
            case "rocket": return "Rocket";
            case "bkash_merchant": return "bKash (Automatic)";
            // Unknown methods show their raw value, and an empty method shows "Payment".
            default: return m.isEmpty() ? "Payment" : m;
        }
    }

    /**
     * Parses a UTC timestamp ending in a literal Z and formats it in the device's locale and time
     * zone. Text that does not parse yields an empty string.
     */
    private static String dateLabel(String iso) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = in.parse(iso);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(d);
        } catch (Exception e) {
            return "";
        }
    }
}

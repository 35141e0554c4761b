/*
 * Subscription screen that shows the current plan status, lists purchasable plans and passes the
 * chosen plan to PurchaseHandler. onCreate renders from the cached config, then refresh fetches a
 * fresh one and re-renders. render either shows final status text or asks PurchaseHandler to load
 * plans, which answers through onPlansReady. onPlansReady builds the rows and preselects one, and
 * Continue calls onBuy. Purchase tokens come back through onPurchaseToken and are posted to the
 * verify endpoint. Only a reply with success and subscribed leads to acknowledging the token and
 * re-fetching.
 */
package com.talmevan.calculator.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.talmevan.calculator.R;
import com.talmevan.calculator.auth.GoogleAuth;
import com.talmevan.calculator.billing.PlanItem;
import com.talmevan.calculator.billing.PurchaseHandler;
import com.talmevan.calculator.utils.ApiClient;
import com.talmevan.calculator.utils.ApiConfig;
import com.talmevan.calculator.utils.AppConfig;
import com.talmevan.calculator.utils.RemoteConfigHelper;
import com.talmevan.calculator.utils.Session;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Subscription screen: lists the plans, buys through PurchaseHandler and has
 * the purchase token verified by the server before Premium is granted.
 */
public class SubscriptionActivity extends AppCompatActivity implements PurchaseHandler.Listener {

    /**
     * Case-insensitive match on the whole word "ad" or "ads", any text containing "advert", or the
     * non-Latin term. A matching description is replaced by the day count in describe.
     */
    private static final Pattern AD_WORDS = Pattern.compile(
            "(?i)(\\bads?\\b|advert|বিজ্ঞাপন)");

    private LinearLayout plansContainer;
    private TextView tvStatus, tvHint, tvChoose, btnContinue, tvSecure;
    private View payBox, buyBar;
    private Button btnManage;
    private ProgressBar progress;

    private PurchaseHandler purchases;
    private AppConfig cfg;

    /**
     * shown.get(i) is the plan drawn in rows.get(i). Both lists are cleared and filled together so
     * their indices stay aligned for select.
     */
    private final List<PlanItem> shown = new ArrayList<>();
    private final List<View> rows = new ArrayList<>();
    /**
     * Null until a plan is picked; Continue stays disabled while it is null.
     */
    private PlanItem selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        GoogleAuth.prewarm(this);
        applyInsets();

        plansContainer = findViewById(R.id.plansContainer);
        tvStatus = findViewById(R.id.tvStatus);
        tvHint = findViewById(R.id.tvHint);
        tvChoose = findViewById(R.id.tvChoose);
        btnContinue = findViewById(R.id.btnContinue);
        tvSecure = findViewById(R.id.tvSecure);
        payBox = findViewById(R.id.payBox);
        buyBar = findViewById(R.id.buyBar);
        btnManage = findViewById(R.id.btnManage);
        progress = findViewById(R.id.progress);

        findViewById(R.id.subBack).setOnClickListener(v -> finish());
        findViewById(R.id.subHistory).setOnClickListener(v ->
                startActivity(new Intent(this, PaymentHistoryActivity.class)));
        // Opens the Play Store subscriptions page, but render sets this button to GONE on every
        // pass.
        btnManage.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions"))));
        btnContinue.setOnClickListener(v -> {
            if (selected != null) onBuy(selected);
        });

        // The activity acts as its own purchase listener; the handler is released in onDestroy.
        purchases = new PurchaseHandler(this, this);
        // Starts from the cached config so the first render does not wait for the network.
        cfg = RemoteConfigHelper.latest(this);
        render();
        refresh();
    }

    private void applyInsets() {
        View root = findViewById(android.R.id.content);
        root.setBackgroundColor(0xFF00838F);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // Pads the content root by the system bars and cutout so the layout stays clear of
            // them while the root's background fills behind. Returning CONSUMED stops children
            // from applying the same insets again.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        purchases.destroy();
    }

    // ---- Data ----

    private void refresh() {
        progress.setVisibility(View.VISIBLE);
        // The fetched config replaces cfg whether or not ok is true, then the whole screen
        // redraws.
        RemoteConfigHelper.fetch(this, (fresh, ok) -> {
            progress.setVisibility(View.GONE);
            cfg = fresh;
            render();
        });
    }

    // ---- Rendering ----

    private void render() {
        Session s = Session.get(this);
        boolean subscribed = cfg.isSubscribedNow();

        if (subscribed) {
            String expires = DateFormat.getDateInstance(DateFormat.MEDIUM)
                    .format(new Date(cfg.expiresAtMs));
            tvStatus.setText("✅ Premium is active"
                    + (cfg.planName.isEmpty() ? "" : "\n" + cfg.planName)
                    + "\nValid until " + expires);
        } else if (s.isLoggedIn()) {
            tvStatus.setText("Unlock Smart Calculator\n" + s.email());
        } else {
            tvStatus.setText("Unlock Smart Calculator");
        }
        btnManage.setVisibility(View.GONE);

        // Clears old rows and the selection before any new plan load. The Continue button is reset
        // to disabled in the plans branch below.
        plansContainer.removeAllViews();
        rows.clear();
        shown.clear();
        selected = null;

        // The plan UI shows only when not subscribed, sales are enabled and the config lists at
        // least one plan. The hint branches below test the same conditions in the same order.
        boolean showPlans = !subscribed && cfg.subscriptionEnabled && !cfg.plans.isEmpty();
        tvChoose.setVisibility(showPlans ? View.VISIBLE : View.GONE);
        buyBar.setVisibility(showPlans ? View.VISIBLE : View.GONE);
        payBox.setVisibility(showPlans ? View.VISIBLE : View.GONE);
        tvSecure.setText("🔒 You sign in with Gmail. Premium works on your account.");

        if (subscribed) {
            tvHint.setText("Thank you! Everything is unlocked.");
        } else if (!cfg.subscriptionEnabled) {
            tvHint.setText("Premium is not available right now.");
        } else if (cfg.plans.isEmpty()) {
            tvHint.setText("No plans available right now.");
        } else {
            tvHint.setText("Loading plans…");
            updateContinue();
            // Asynchronous; the resulting list arrives in onPlansReady.
            purchases.loadPlans(cfg.plans);
        }
    }

    /** Called by PurchaseHandler with the loaded plans. */
    @Override
    public void onPlansReady(List<PlanItem> plans) {
        // Rebuilds from scratch because render can run more than once, once from the cache and
        // again after refresh, and each plan load answers separately.
        plansContainer.removeAllViews();
        rows.clear();
        shown.clear();
        selected = null;

        if (plans.isEmpty()) {
            tvHint.setText("No plans available right now.");
            buyBar.setVisibility(View.GONE);
            return;
        }
        tvHint.setText("");

        // Cheapest per-day plan gets the badge (only worth showing with 2+ plans).
        PlanItem best = null;
        // The badge goes to the lowest priceBdt / durationDays among plans with a positive price
        // and duration. For example, 300 for 30 days (10 per day) beats 20 for 1 day. The strict <
        // keeps the earlier plan on a tie, and a single plan never gets a badge.
        if (plans.size() > 1) {
            for (PlanItem pl : plans) {
                if (pl.priceBdt <= 0 || pl.durationDays <= 0) continue;
                if (best == null || pl.priceBdt / pl.durationDays
                        < best.priceBdt / best.durationDays) best = pl;
            }
        }

        for (PlanItem p : plans) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_plan, plansContainer, false);
            ((TextView) v.findViewById(R.id.tvPlanName)).setText(p.name);
            ((TextView) v.findViewById(R.id.tvPlanDesc)).setText(describe(p));
            // parts[0] is the price, and parts[1] is the "for …" suffix; an empty suffix hides its
            // view.
            String[] parts = splitPrice(p.priceLabel);
            ((TextView) v.findViewById(R.id.tvPlanPrice)).setText(parts[0]);
            TextView per = v.findViewById(R.id.tvPlanPer);
            per.setText(parts[1]);
            per.setVisibility(parts[1].isEmpty() ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.tvPlanBadge).setVisibility(p == best ? View.VISIBLE : View.GONE);

            v.findViewById(R.id.planRow).setOnClickListener(x -> select(p));

            plansContainer.addView(v);
            rows.add(v);
            shown.add(p);
        }
        // Preselects the badged plan, or else the first, so Continue is enabled as soon as plans
        // appear.
        select(best != null ? best : plans.get(0));
    }

    private void select(PlanItem p) {
        selected = p;
        for (int i = 0; i < rows.size(); i++) {
            // Compares by identity against the PlanItem objects from the last onPlansReady list,
            // so the plan passed in must be one of those.
            boolean on = shown.get(i) == p;
            View row = rows.get(i).findViewById(R.id.planRow);
            row.setBackgroundResource(on ? R.drawable.bg_plan_row_on : R.drawable.bg_plan_row);
            TextView radio = rows.get(i).findViewById(R.id.planRadio);
            radio.setText(on ? "◉" : "○");
            radio.setTextColor(on ? 0xFF00ACC1 : 0xFFA8B6BF);
        }
        updateContinue();
    }

    private void updateContinue() {
        if (selected == null) {
            btnContinue.setText("Continue");
            btnContinue.setAlpha(0.5f);
            btnContinue.setEnabled(false);
        } else {
            // Uses the leading part of the label, so "99 / month" gives "Continue  •  99", and an
            // empty price leaves plain "Continue".
            String price = splitPrice(selected.priceLabel)[0];
            btnContinue.setText(price.isEmpty() ? "Continue" : "Continue  •  " + price);
            btnContinue.setAlpha(1f);
            btnContinue.setEnabled(true);
        }
    }

    /** Secondary line for plan rows: the description (ignored if it talks about ads), else days. */
    private static String describe(PlanItem p) {
        String d = p.description == null ? "" : p.description.trim();
        if (d.isEmpty() || AD_WORDS.matcher(d).find()) {
            return days(p.durationDays);
        }
        return d;
    }

    private static String days(int d) {
        return d <= 0 ? "" : d + (d == 1 ? " day" : " days");
    }

    /** Splits "12 / month" → ["12", "for month"]. */
    private static String[] splitPrice(String label) {
        if (label == null) return new String[]{"", ""};
        // Only " / " with spaces splits the label; "12/month" stays whole with an empty suffix.
        // idx + 3 skips the three-character separator.
        int idx = label.indexOf(" / ");
        if (idx < 0) return new String[]{label.trim(), ""};
        return new String[]{label.substring(0, idx).trim(),
                "for " + label.substring(idx + 3).trim()};
    }

    private void onBuy(final PlanItem p) {
        // When signed out, sign-in comes first. On success, restore and then buy run for the same
        // plan, and render redraws the status with the email.
        if (!Session.get(this).isLoggedIn()) {
            GoogleAuth.signIn(this, new GoogleAuth.Callback() {
                @Override public void onSuccess(String email) {
                    Toast.makeText(SubscriptionActivity.this,
                            "Signed in as " + email, Toast.LENGTH_SHORT).show();
                    purchases.restore();
                    purchases.buy(p);
                    render();
                }
                @Override public void onError(String message) {
                    Toast.makeText(SubscriptionActivity.this, message, Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        purchases.buy(p);
    }

    @Override
    public void onPurchaseToken(String productId, String token) {
        Session s = Session.get(this);
        // Tokens that arrive while signed out are dropped without being sent. onResume calls
        // restore again once the user is signed in.
        if (!s.isLoggedIn()) return;

        JSONObject body = new JSONObject();
        // put with string values does not throw here in practice, but JSONException is checked, so
        // a failure just abandons verification silently.
        try {
            body.put("product_id", productId);
            body.put("purchase_token", token);
        } catch (Exception e) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        ApiClient.call(this, "POST",
                ApiConfig.VERIFY_URL, body, res -> {
                    progress.setVisibility(View.GONE);
                    // All three conditions must hold. The token is acknowledged only after this
                    // server confirmation, and refresh re-fetches the config so the status shows
                    // Premium.
                    if (res.ok() && res.json.optBoolean("success")
                            && res.json.optBoolean("subscribed")) {
                        Toast.makeText(this, "Premium activated!",
                                Toast.LENGTH_LONG).show();
                        purchases.acknowledge(token);
                        refresh();
                    } else if ("token_used".equals(res.errorCode())) {
                        Toast.makeText(this,
                                "This purchase belongs to another account.",
                                Toast.LENGTH_LONG).show();
                    } else if (res.networkError) {
                        Toast.makeText(this,
                                "No internet. Purchase will be verified when you reopen this screen.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, res.message().isEmpty()
                                ? "Could not verify the purchase."
                                : res.message(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sync this device's store purchases to the logged-in account when not yet subscribed.
        if (Session.get(this).isLoggedIn() && !cfg.isSubscribedNow()) {
            purchases.restore();
        }
        if (Session.get(this).isLoggedIn()) {
            refresh();
        }
    }
}

package com.talmevan.calculator.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talmevan.calculator.ui.PaymentWebActivity;
import com.talmevan.calculator.utils.ApiConfig;
import com.talmevan.calculator.utils.Session;

import java.util.List;
import java.util.Locale;

/**
 * Web channel: plans are paid on the backend's checkout page in PaymentWebActivity, so there is
 * no store purchase to restore or acknowledge.
 */
public class PurchaseHandler {

    public interface Listener {
        void onPlansReady(List<PlanItem> plans);
        void onPurchaseToken(String productId, String token);
        void onMessage(String text);
    }

    private final Activity activity;
    private final Listener listener;

    public PurchaseHandler(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Gives each plan its "price / period" label and hands them on. */
    public void loadPlans(List<PlanItem> plans) {
        for (PlanItem p : plans) p.priceLabel = "৳" + price(p.priceBdt) + " / " + period(p.durationDays);
        listener.onPlansReady(plans);
    }

    /** Opens the backend's checkout page for this plan and the signed-in session. */
    public void buy(PlanItem plan) {
        String token = Session.get(activity).token();
        String url = ApiConfig.BASE_URL + "/checkout.php?plan_id=" + plan.id
                + "&token=" + Uri.encode(token == null ? "" : token);
        activity.startActivity(new Intent(activity, PaymentWebActivity.class)
                .putExtra(PaymentWebActivity.EXTRA_URL, url));
    }

    public void restore() {}

    public void acknowledge(String token) {}

    public void destroy() {}

    private static String price(double bdt) {
        return bdt == Math.rint(bdt) ? String.valueOf((long) bdt) : String.format(Locale.US, "%.2f", bdt);
    }

    private static String period(int days) {
        if (days == 30 || days == 31) return "month";
        if (days == 365 || days == 366) return "year";
        if (days == 7) return "week";
        return days == 1 ? "day" : days + " days";
    }
}

/*
 * Holds the remote app configuration, which parse builds from a JSON payload. parse fills feature
 * flags, clamps intervals, records a server-clock offset and the user's subscription and trial
 * state, and builds PlanItem entries. isSubscribedNow and isTrialNow compare expiry times with
 * serverNowMs. accessBlocked and smartAllowed combine those checks with the access flag, the
 * session's login state and the age of the fetch.
 */
package com.talmevan.calculator.utils;

import android.content.Context;

import com.talmevan.calculator.billing.PlanItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/** Parsed remote app configuration. */
public final class AppConfig {

    public boolean adsEnabled;
    public String interstitialAdUnitId = "";
    public String rewardAdUnitId = "";
    public int refreshSeconds = 60;
    public int adIntervalSeconds = 120;

    public boolean subscriptionEnabled;

    public int minVersionCode = 1;
    public String updateMessage = "";

    // user context
    public String session = "none";
    public String userStatus = "";
    public boolean userSubscribed;
    public String email = "";
    public String planName = "";
    /**
     * 0 when missing or unparseable, which isSubscribedNow treats as already expired.
     */
    public long expiresAtMs;
    /** Server time (epoch seconds at fetch) converted: serverOffsetMs = serverMs - localMs. */
    public long serverOffsetMs;
    /** Local wall-clock ms when this config was fetched (for offline decay). */
    public long fetchedAtMs;

    // Server-side free trial.
    public boolean trialEnabled;
    public int trialDays = 30;
    public boolean trialActive;
    public long trialEndsAtMs;

    // Hard access gate: sign-in + (trial or subscription) required.
    public boolean accessRequired;

    public final List<PlanItem> plans = new ArrayList<>();

    /** Server "now" in ms (corrected against device skew). */
    public long serverNowMs() {
        // The offset is fixed at parse time; the device clock supplies the rest.
        return System.currentTimeMillis() + serverOffsetMs;
    }

    /** Active subscription check using the server clock. */
    public boolean isSubscribedNow() {
        return userSubscribed && "active".equals(userStatus)
                && expiresAtMs > serverNowMs();
    }

    /** True while the server-tracked free trial is running (server clock). */
    public boolean isTrialNow() {
        return trialActive && "active".equals(userStatus)
                && trialEndsAtMs > serverNowMs();
    }

    /**
     * Hard gate: when {@code accessRequired} is on, access stays locked until
     * the user is signed in AND has either a running trial or an active
     * subscription.
     */
    public boolean accessBlocked(Context ctx) {
        // Checked in order: gate off allows everything, then a signed-out user is blocked, then a
        // subscription or trial is required.
        if (!accessRequired) return false;
        if (!Session.get(ctx).isLoggedIn()) return true;
        return !isSubscribedNow() && !isTrialNow();
    }

    /**
     * Smart Tools are allowed only with a recent config (less than 3 days since
     * the last fetch) and, when subscriptions are enabled, an active
     * subscription or trial.
     */
    public boolean smartAllowed() {
        // fetchedAtMs defaults to 0, so a config parsed without a fetch time always fails this
        // check.
        if (System.currentTimeMillis() - fetchedAtMs >= OFFLINE_TRUST_MS) {
            return false;
        }
        return !subscriptionEnabled || isSubscribedNow() || isTrialNow();
    }

    /** Decay limit: 3 days without a server update. */
    private static final long OFFLINE_TRUST_MS = 3 * 24 * 60 * 60 * 1000L;

    /** Always false. */
    public boolean showAds() {
        return false;
    }

    public String supportWhatsapp = "";
    public String supportCall = "";

    public static AppConfig parse(String json, long fetchedAtMs) {
        // A fresh instance per call, so fields keep their declared defaults unless the payload
        // sets them.
        AppConfig c = new AppConfig();
        c.fetchedAtMs = fetchedAtMs;
        // An exception partway through keeps the fields already assigned and skips the rest.
        try {
            JSONObject o = new JSONObject(json);
            c.adsEnabled = o.optBoolean("ads_enabled", false);
            c.interstitialAdUnitId = str(o, "interstitial_ad_unit_id");
            c.rewardAdUnitId = str(o, "reward_ad_unit_id");
            // Floors from the payload: e.g. a refresh of 5 becomes 15, and a missing value becomes
            // 60.
            c.refreshSeconds = Math.max(15, o.optInt("refresh_interval_seconds", 60));
            c.adIntervalSeconds = Math.max(30, o.optInt("ad_interval_seconds", 120));
            c.subscriptionEnabled = o.optBoolean("subscription_enabled", false);
            c.minVersionCode = o.optInt("min_version_code", 1);
            c.updateMessage = str(o, "update_message");
            c.session = str(o, "session");
            c.accessRequired = o.optBoolean("access_required", false);
            c.trialEnabled = o.optBoolean("trial_enabled", false);
            c.trialDays = Math.max(1, o.optInt("trial_days", 30));

            // Server clock -> offset for sub/trial validity checks.
            long serverTs = o.optLong("server_time", 0);
            // Example: server_time 1,000 s fetched at local 999,000 ms gives an offset of 1,000
            // ms, so serverNowMs runs one second ahead. The offset stays 0 when either value is
            // missing.
            if (serverTs > 0 && fetchedAtMs > 0) {
                c.serverOffsetMs = serverTs * 1000L - fetchedAtMs;
            }
            c.supportWhatsapp = str(o, "support_whatsapp");
            c.supportCall = str(o, "support_call");

            JSONObject u = o.optJSONObject("user");
            if (u != null) {
                c.email = str(u, "email");
                c.userStatus = str(u, "status");
                c.userSubscribed = u.optBoolean("subscribed", false);
                c.planName = str(u, "plan_name");
                c.expiresAtMs = parseIso(str(u, "expires_at"));
                c.trialActive = u.optBoolean("trial_active", false);
                c.trialEndsAtMs = parseIso(str(u, "trial_ends_at"));
            }

            JSONArray arr = o.optJSONArray("plans");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // A non-object entry throws and ends the loop; plans added before it are kept.
                    JSONObject p = arr.getJSONObject(i);
                    PlanItem item = new PlanItem();
                    item.id = p.optInt("id");
                    item.name = str(p, "name");
                    item.description = str(p, "description");
                    item.productId = str(p, "play_product_id");
                    item.basePlanId = str(p, "base_plan_id");
                    item.durationDays = p.optInt("duration_days");
                    item.priceBdt = p.optDouble("price_bdt", 0);
                    c.plans.add(item);
                }
            }
        } catch (Exception ignored) {
            // malformed payload -> defaults
        }
        return c;
    }

    private static String str(JSONObject o, String k) {
        // isNull is true for both an absent key and JSON null, so either becomes "".
        return o.isNull(k) ? "" : o.optString(k, "");
    }

    /** Parses "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC; returns 0 on failure. */
    private static long parseIso(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            // The pattern needs a literal Z suffix; forms such as +06:00 or fractional seconds
            // fail and return 0.
            SimpleDateFormat f = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}

/*
 * Checks the time rules in AppConfig.parse. config() builds a server JSON with server_time in
 * seconds and a user block whose expiry and trial end are ISO UTC strings. The first test moves
 * server time 10 days ahead of the phone to show that decisions follow the server clock and the
 * status field. The second passes different fetch times as parse's second argument to pin the
 * three-day window for Smart Tools, and checks that a subscription unlocks them when sales are on.
 */
package com.talmevan.calculator.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talmevan.calculator.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** AppConfig's rules: subscription and trial on the server clock; Smart Tools need a recent config. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    @Test
    public void subscriptionAndTrialAreJudgedByTheServerClock() throws Exception {
        // With the server 10 days ahead, an expiry at server − 1 day is still 9 days ahead of the
        // phone, yet it counts as ended; a trial end at server + 1 day counts as running.
        long server = System.currentTimeMillis() + 10 * DAY;   // the phone's clock is 10 days behind
        AppConfig c = config(server, "active", server - DAY, server + DAY);
        assertFalse(c.isSubscribedNow());
        assertTrue(c.isTrialNow());

        c = config(server, "active", server + DAY, server - DAY);
        assertTrue(c.isSubscribedNow());
        assertFalse(c.isTrialNow());

        // A status other than "active" turns both checks off even though both dates lie in the
        // future.
        c = config(server, "banned", server + DAY, server + DAY);
        assertFalse(c.isSubscribedNow());
        assertFalse(c.isTrialNow());
    }

    @Test
    public void smartToolsNeedAConfigFetchedWithinThreeDays() throws Exception {
        long now = System.currentTimeMillis();
        String free = "{\"ads_enabled\":false,\"subscription_enabled\":false}";
        // A config fetched 3 days minus one minute ago still allows Smart Tools, while one fetched
        // exactly 3 days ago does not, so the limit is exclusive.
        assertTrue(AppConfig.parse(free, now - 3 * DAY + 60_000).smartAllowed());
        assertFalse(AppConfig.parse(free, now - 3 * DAY).smartAllowed());

        String paid = "{\"ads_enabled\":false,\"subscription_enabled\":true}";
        // With sales on, a fresh config alone is not enough; an active subscription is needed. A
        // trial end of 0 means only the subscription can grant access.
        assertFalse(AppConfig.parse(paid, now).smartAllowed());
        assertTrue(config(now, "active", now + DAY, 0).smartAllowed());
    }

    private static AppConfig config(long serverMs, String status, long expiresMs, long trialEndsMs)
            throws Exception {
        JSONObject o = new JSONObject()
                .put("ads_enabled", false)
                .put("subscription_enabled", true)
                .put("server_time", serverMs / 1000)
                .put("user", new JSONObject()
                        .put("status", status)
                        .put("subscribed", true)
                        .put("expires_at", iso(expiresMs))
                        .put("trial_active", true)
                        .put("trial_ends_at", iso(trialEndsMs)));
        // The second argument is the fetch time; passing the current time keeps these configs
        // fresh.
        return AppConfig.parse(o.toString(), System.currentTimeMillis());
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }
}

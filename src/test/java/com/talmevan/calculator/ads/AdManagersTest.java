package com.talmevan.calculator.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.talmevan.calculator.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 19: the ad managers on the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {

    private static final String UNIT = "ca-app-pub-3940256099942544/1033173712";

    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void interstitialLoadsShowsOnceAndReloadsAfterDismiss() throws Exception {
        InterstitialAdManager m = new InterstitialAdManager();
        int[] loaded = {0};
        m.setEvents(new InterstitialAdManager.Events() {
            @Override public void onLoaded() { loaded[0]++; }
            @Override public void onSuspectedBlock() {}
        });
        m.setUnit(UNIT);
        m.setActive(true);
        m.load(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.isReady());

        int[] closed = {0};
        assertTrue(m.show(activity, () -> closed[0]++));
        assertFalse(m.show(activity, () -> closed[0]++));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]);
        assertEquals(2, loaded[0]);
        assertTrue(m.isReady());

        // An ad that the SDK then fails to show still ends in onClosed.
        Field held = InterstitialAdManager.class.getDeclaredField("ad");
        held.setAccessible(true);
        ((InterstitialAd) held.get(m)).show(activity);
        assertTrue(m.show(activity, () -> closed[0]++));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, closed[0]);
    }

    @Test
    public void fiveCountedFailuresRaiseSuspectedBlock() {
        InterstitialAdManager m = new InterstitialAdManager();
        int[] blocks = {0};
        m.setEvents(new InterstitialAdManager.Events() {
            @Override public void onLoaded() {}
            @Override public void onSuspectedBlock() { blocks[0]++; }
        });
        m.setUnit("not-a-unit");
        m.setActive(true);
        m.load(activity);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 1; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(0, blocks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, blocks[0]);
        m.setActive(false);
    }

    @Test
    public void rewardReachesCallbackAndMissingAdIsReported() {
        RewardAdManager m = new RewardAdManager();
        int[] reward = {0};
        int[] missing = {0};
        RewardAdManager.RewardCallback cb = new RewardAdManager.RewardCallback() {
            @Override public void onUserEarnedReward(int amount) { reward[0] += amount; }
            @Override public void onAdNotAvailable() { missing[0]++; }
        };
        m.updateConfig(true, UNIT);
        m.showAd(activity, cb);
        assertEquals(1, missing[0]);

        m.loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        m.showAd(activity, cb);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reward[0]);

        m.updateConfig(false, UNIT);
        m.showAd(activity, cb);
        assertEquals(2, missing[0]);
    }
}

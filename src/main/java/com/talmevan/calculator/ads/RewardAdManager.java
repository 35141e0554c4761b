/*
 * Keeps at most one rewarded ad in a single field, loads it only when ads are enabled and a
 * non-blank unit id is set, and shows it once, passing the earned amount to the caller. Call
 * updateConfig before loadAd, because ads start disabled with no id. showAd takes the stored ad
 * out of the field before showing it, and a dismissal starts loading the next ad with the same
 * activity. Each load callback overwrites the field, so the last result to arrive is the one kept.
 */
package com.talmevan.calculator.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardAdManager {

    public interface RewardCallback {
        void onUserEarnedReward(int amount);
        void onAdNotAvailable();
    }

    private static final String TAG = "RewardAdManager";

    private RewardedAd rewardedAd;
    /**
     * Until updateConfig enables ads, loadAd does nothing and showAd always reports
     * onAdNotAvailable.
     */
    private boolean adsEnabled = false;
    private String adUnitId = null;

    /**
     * പരസ്യം ON ആണോ എന്നും unit id യും സജ്ജമാക്കുക.
     */
    public void updateConfig(boolean enabled, String unitId) {
        this.adsEnabled = enabled;
        this.adUnitId = unitId;
        // A whitespace-only id counts as missing. Both fields are still stored, so a later loadAd
        // returns early for a blank id even when enabled is true.
        if (!enabled || unitId == null || unitId.trim().isEmpty()) {
            // പരസ്യം OFF ആയാൽ ലോഡ് ചെയ്ത പരസ്യം കളയുക.
            rewardedAd = null;
        }
    }

    public void loadAd(Activity activity) {
        // Same test as updateConfig. No request is made while ads are disabled or the id is blank.
        if (!adsEnabled || adUnitId == null || adUnitId.trim().isEmpty()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Nothing stops a second load while one is pending. Each call starts its own request.
        RewardedAd.load(
                activity,
                adUnitId,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d(TAG, "Reward ad loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        Log.d(TAG, "Reward ad failed to load: " + loadAdError.getMessage());
                    }
                }
        );
    }

    public void showAd(Activity activity, RewardCallback callback) {
        // An ad stored before ads were disabled has already been dropped by updateConfig, so this
        // check and the null check below lead to the same outcome.
        if (!adsEnabled) {
            callback.onAdNotAvailable();
            return;
        }
        if (rewardedAd == null) {
            callback.onAdNotAvailable();
            return;
        }

        // Cleared before showing so the same ad is never shown twice.
        RewardedAd toShow = rewardedAd;
        rewardedAd = null;
        toShow.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next one is preloaded. After a show failure nothing is reloaded.
                rewardedAd = null;
                loadAd(activity);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
            }
        });

        // The reward listener hands only the item's amount to the caller.
        toShow.show(activity, rewardItem ->
                callback.onUserEarnedReward(rewardItem.getAmount())
        );
    }
}

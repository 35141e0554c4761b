// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        answer(context, adUnitId, new RewardedAd(), callback);
    }

    /** The reward is granted before the ad is dismissed, as the SDK does. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Always grants 1 of type "reward"; the SDK grants the ad unit's configured reward.
        present(() -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}

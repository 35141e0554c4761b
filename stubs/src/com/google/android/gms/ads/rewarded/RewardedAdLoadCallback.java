// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback implements FullScreenAd.Loaded<RewardedAd> {

    @Override
    public void onAdLoaded(RewardedAd ad) {}

    @Override
    public void onAdFailedToLoad(LoadAdError error) {}
}

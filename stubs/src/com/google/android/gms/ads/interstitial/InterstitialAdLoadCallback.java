// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback implements FullScreenAd.Loaded<InterstitialAd> {

    @Override
    public void onAdLoaded(InterstitialAd ad) {}

    @Override
    public void onAdFailedToLoad(LoadAdError error) {}
}

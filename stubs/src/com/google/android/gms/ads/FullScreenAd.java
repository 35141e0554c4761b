// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in's interstitial and rewarded ads share: loading answers on the main looper,
 * with an ad for a unit id of the form ca-app-pub-.../... and an invalid-request error otherwise;
 * showing runs the callback as shown then dismissed, and a second show fails.
 */
public abstract class FullScreenAd {

    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback callback;
    private boolean shown;

    public interface Loaded<T> { void onAdLoaded(T ad); void onAdFailedToLoad(LoadAdError error); }

    protected static <T> void answer(Context context, String adUnitId, T ad, Loaded<T> callback) {
        boolean valid = context != null && adUnitId != null
                && adUnitId.matches("ca-app-pub-\\d+/\\d+");
        MAIN.post(() -> {
            if (valid) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid ad unit id: " + adUnitId));
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the ad; {@code whileShown} runs between shown and dismissed. */
    protected void present(Runnable whileShown) {
        final FullScreenContentCallback cb = callback;
        final boolean again = shown;
        shown = true;
        // Shown and dismissed fire back to back in one main-looper task here, whereas the SDK's ad
        // stays on screen until the user closes it.
        MAIN.post(() -> {
            if (cb == null) { if (!again && whileShown != null) whileShown.run(); return; }
            if (again) {
                cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                return;
            }
            cb.onAdShowedFullScreenContent();
            if (whileShown != null) whileShown.run();
            cb.onAdDismissedFullScreenContent();
        });
    }
}

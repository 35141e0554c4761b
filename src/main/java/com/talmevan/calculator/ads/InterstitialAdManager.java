package com.talmevan.calculator.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds at most one loaded interstitial at a time. State is changed only from SDK callbacks and
 * from a handler on the main looper.
 */
public class InterstitialAdManager {

    public interface Events {
        // പുതിയ ad ലോഡ് ആയി
        void onLoaded();
        // തുടർച്ചയായി ads എത്തുന്നില്ല — ad-block സാധ്യത
        void onSuspectedBlock();
    }

    private static final int HARD_FAIL_LIMIT = 5;     // ഇത്രയും വട്ടം ads എത്തിയില്ലെങ്കിൽ block
    private static final long RETRY_MS = 10_000L;      // 10 സെക്കൻഡ് കഴിഞ്ഞു വീണ്ടും ലോഡ് ശ്രമിക്കും

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAd ad;
    private boolean loading;
    private int hardFailures;
    private boolean active;        // screen visible ആണോ
    private String unitId = "";
    private Events events;
    private Context appCtx;

    public void setEvents(Events e) { events = e; }

    /**
     * A null id is stored as empty, and an empty id makes load() return without loading. A new id
     * drops the held ad and resets the failure count.
     */
    public void setUnit(String id) {
        String newId = id == null ? "" : id;
        if (!newId.equals(unitId)) {
            unitId = newId;
            ad = null;
            loading = false;    // a load for the old id no longer holds up the new one
            hardFailures = 0;   // ad unit മാറിയാൽ count തുടങ്ങും
        }
    }

    public boolean isReady() { return ad != null; }

    public void resetFailures() { hardFailures = 0; }

    /** screen visible ആയാൽ true, hidden ആയാൽ false; false ആയാൽ retry നിർത്തും */
    public void setActive(boolean visible) {
        active = visible;
        if (!visible) handler.removeCallbacksAndMessages(null);
    }

    /** ad ലോഡ് തുടങ്ങുക */
    public void load(Context ctx) {
        // The context is stored before the guards, so the delayed retry and the dismiss callback
        // can reload even when this call returns early.
        appCtx = ctx.getApplicationContext();
        if (!active || loading || ad != null || unitId.isEmpty()) return;
        loading = true;
        final String requested = unitId;
        InterstitialAd.load(appCtx, unitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd loaded) {
                        if (!requested.equals(unitId)) return;   // answer for a replaced id
                        loading = false;
                        ad = loaded;
                        hardFailures = 0;   // ads എത്തി — block അല്ല
                        if (events != null) events.onLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        if (!requested.equals(unitId)) return;   // answer for a replaced id
                        loading = false;
                        ad = null;
                        // No-fill is not counted because it means no ad was available, not that
                        // requests are failing. With a limit of 5, the fifth counted failure
                        // raises onSuspectedBlock. Each later counted failure raises it again
                        // until a load succeeds or resetFailures() runs.
                        if (error.getCode() != AdRequest.ERROR_CODE_NO_FILL) {
                            hardFailures++;
                        }
                        if (hardFailures >= HARD_FAIL_LIMIT && events != null) {
                            events.onSuspectedBlock();
                        }
                        // Retries every 10 seconds with no cap. setActive(false) removes pending
                        // retries, and load() returns early while inactive.
                        handler.postDelayed(() -> load(appCtx), RETRY_MS);
                    }
                });
    }

    /**
     * ad ready ആണെങ്കിൽ പ്രദർശിപ്പിക്കുക.
     * അടച്ചുകഴിഞ്ഞാൽ onClosed വിളിക്കും; the SDK failing to show it runs onClosed too.
     */
    public boolean show(Activity activity, Runnable onClosed) {
        if (ad == null) return false;
        // The field is cleared before showing, so each ad is shown once, isReady() turns false,
        // and load() is allowed to fetch the next one.
        InterstitialAd toShow = ad;
        ad = null;
        toShow.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (onClosed != null) onClosed.run();
                load(appCtx);   // അടുത്തത് preload
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError e) {
                if (onClosed != null) onClosed.run();
                load(appCtx);
            }
        });
        toShow.show(activity);
        return true;
    }
}

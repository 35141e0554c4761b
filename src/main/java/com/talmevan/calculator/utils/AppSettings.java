package com.talmevan.calculator.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Single place to reach this product's backend.
 */
public final class AppSettings {

    // ─── Where this product is hosted ────────────────────────────────────────
    // Direct APK download.
    public static final String UPDATE_URL = "https://calculator.example/download.php";

    // Install instructions page.
    public static final String UPDATE_PAGE_URL = "https://calculator.example/#install";

    // Where support tickets created in the app get sent.
    public static final String TICKET_URL = "https://calculator.example/web_ticket.php";

    // The OAuth 2.0 "Web application" client ID used for Google sign-in.
    public static final String GOOGLE_WEB_CLIENT_ID =
            "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";

    // SHA-256 of the expected signing certificate (64 hex chars, no colons).
    public static final String EXPECTED_SIGNATURE_SHA256 = "";

    // ─── Play vs channel build ───────────────────────────────────────────────
    // True for builds distributed through Google Play.
    public static final boolean PLAY_BUILD = false;

    // Channel label of this build.
    public static final String CHANNEL = "web";

    // What the subscription tab tells a Play Store user about billing.
    public static final String PLANS_HINT =
            "Billed by Google Play. Cancel anytime in Play Store.";

    /** True when the installed package is marked debuggable. */
    public static boolean isDebug(Context ctx) {
        // FLAG_DEBUGGABLE is a single bit in the flags mask, so only that bit decides the result.
        // It reflects the installed package, not a compile-time constant.
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Holds only constants and a static helper, so it is never instantiated.
     */
    private AppSettings() {}
}

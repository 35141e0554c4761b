package com.talmevan.calculator.smart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

/** The helper for the permissions setting flow (overlay + accessibility). */
public final class PermissionHelper {

    /**
     * 180000 / 400 gives about 450 checks in the 3-minute window.
     */
    private static final long CHECK_EVERY_MS = 400L;
    private static final long WATCH_FOR_MS = 180_000L;   // 3 মিনিট

    // Main-thread handler for the permission watcher.
    private static final Handler handler =
            new Handler(Looper.getMainLooper());
    /**
     * Holds at most one pending watcher; null when none is pending.
     */
    private static Runnable watcher;

    private PermissionHelper() {
    }

    /** Whether the draw-over-other-apps permission is granted. */
    public static boolean overlayOn(Context c) {
        return Settings.canDrawOverlays(c);
    }

    /** Whether our accessibility service is enabled. */
    public static boolean accessibilityOn(Context c) {
        String on = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting lists enabled services as colon-separated component names. Both substrings
        // must be present, but neither is matched as an exact component.
        return on != null
                && on.contains(c.getPackageName())
                && on.contains("SelectionAccessibilityService");
    }

    /**
     * Opens the overlay permission page (falling back to the generic page, then to
     * app info) and starts watching for the grant.
     */
    public static void openOverlay(Activity a) {
        Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + a.getPackageName()));
        // Tries the package-specific page first, then the generic overlay page, then app info.
        if (!tryStart(a, i)) {
            if (!tryStart(a, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))) {
                openAppInfo(a);
            }
        }
        toast(a, "\"Allow display over other apps\" / \"অন্য অ্যাপের উপরে দেখান\" চালু করুন");
        watch(a, true);
    }

    /**
     * Opens the accessibility settings, asking to highlight our service, and starts
     * watching for it to be enabled.
     */
    public static void openAccessibility(Activity a) {
        String comp = new ComponentName(a, SelectionAccessibilityService.class)
                .flattenToString();
        Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        Bundle args = new Bundle();
        // The ":settings:" extras ask the Settings app to scroll to and highlight this component.
        // If they are ignored, the plain page still opens.
        args.putString(":settings:fragment_args_key", comp);
        i.putExtra(":settings:fragment_args_key", comp);
        i.putExtra(":settings:show_fragment_args", args);
        if (!tryStart(a, i)) {
            tryStart(a, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
        toast(a, "নিচে \"Downloaded apps / Installed apps\" এ \"Smart Calculator\" চাপুন → On করুন → Allow");
        watch(a, false);
    }

    /** True on Android 13 (API 33) and later. */
    public static boolean mayBeRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /** Opens this app's details page in settings. */
    public static void openAppInfo(Activity a) {
        tryStart(a, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + a.getPackageName())));
    }

    /**
     * Polls after a permission page is opened; stops when the permission is granted
     * or after WATCH_FOR_MS.
     */
    private static void watch(Activity a, boolean overlay) {
        stopWatching();   // only one watcher at a time
        // Only the application context is captured, so polling does not keep the Activity alive.
        Context app = a.getApplicationContext();
        long stopAt = System.currentTimeMillis() + WATCH_FOR_MS;
        watcher = new Runnable() {
            @Override public void run() {
                boolean done = overlay ? overlayOn(app) : accessibilityOn(app);
                if (done) {
                    // Cleared before returning so a later stopWatching has nothing left to remove.
                    watcher = null;
                    toast(app, overlay
                            ? "✅ ভাসমান উইন্ডো অনুমতি দেওয়া হয়েছে"
                            : "✅ Tap-to-add চালু হয়েছে");
                    bringAppBack(app);
                    return;
                }
                if (System.currentTimeMillis() < stopAt) handler.postDelayed(this, CHECK_EVERY_MS);
                else watcher = null;
            }
        };
        // The first check comes at 800 ms, then every CHECK_EVERY_MS until granted or the deadline
        // passes.
        handler.postDelayed(watcher, 800);   // first check a little later
    }

    /** Cancels the pending permission watcher. */
    public static void stopWatching() {
        if (watcher != null) handler.removeCallbacks(watcher);
        watcher = null;
    }

    /** Brings the app's launcher screen back to the front. */
    private static void bringAppBack(Context ctx) {
        try {
            // Null when the package has no launcher activity.
            Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (i == null) return;
            // NEW_TASK is required because this starts from a non-Activity context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ctx.startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /** Starts the intent; false if that fails. */
    private static boolean tryStart(Activity a, Intent i) {
        // Any failure to start returns false, which lets callers move on to their fallback intent.
        try {
            a.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void toast(Context ctx, String msg) {
        try {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }
}

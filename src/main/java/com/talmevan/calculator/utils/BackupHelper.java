/*
 * Uploads the local calculation history to a backup endpoint and downloads it again, merging it
 * into local history instead of replacing it. autoBackup debounces uploads through a single
 * pending Runnable on a main-looper Handler, so several calls within 30 seconds lead to one
 * backupNow call, 30 seconds after the last call. backupNow sends each history item as an
 * expression/result pair. restore drops malformed or blank entries and passes the rest to
 * HistoryManager.merge. The "settings" prefs file holds the auto flag, which defaults to on, and
 * the time of the last successful backup.
 */
package com.talmevan.calculator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud backup of calculation history, storing only expression + result text.
 *
 *   - Auto-backup (ON by default): pushes a full snapshot to the cloud,
 *     debounced so that repeated changes cause a single upload.
 *   - backupNow(): overwrites the current backup.
 *   - restore(): MERGES the cloud backup into local history (never deletes).
 */
public final class BackupHelper {

    private static final String URL = ApiConfig.BACKUP_URL;
    private static final String PREFS = "settings";
    private static final String KEY_AUTO = "auto_backup";
    private static final String KEY_LAST = "last_backup_ms";

    /**
     * Each autoBackup call restarts this wait, so calls at 0 s and 20 s give a single upload at 50
     * s.
     */
    private static final long AUTO_DELAY_MS = 30_000;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Holds the one scheduled upload so that the next autoBackup call can cancel it.
     */
    private static Runnable pending;

    public interface Callback { void done(boolean ok, String message); }

    private BackupHelper() {}

    private static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAuto(Context c) { return prefs(c).getBoolean(KEY_AUTO, true); }

    public static void setAuto(Context c, boolean on) {
        prefs(c).edit().putBoolean(KEY_AUTO, on).apply();
    }

    public static long lastBackupMs(Context c) { return prefs(c).getLong(KEY_LAST, 0); }

    /** Call whenever history may have changed. No-op unless ON + signed in. */
    public static void autoBackup(Context context) {
        // The delayed Runnable captures only the application context, so it never keeps an
        // Activity reachable while it waits.
        Context app = context.getApplicationContext();
        // These checks run only when the upload is scheduled; backupNow checks sign-in again when
        // it fires, but it does not check the auto flag again.
        if (!isAuto(app) || !Session.get(app).isLoggedIn()) return;
        if (pending != null) HANDLER.removeCallbacks(pending);
        pending = () -> {
            // Reset before the upload so that the field never points at a Runnable that has
            // already run.
            pending = null;
            backupNow(app, (ok, msg) -> { /* silent best-effort */ });
        };
        HANDLER.postDelayed(pending, AUTO_DELAY_MS);
    }

    /** Overwrite the current cloud backup with this device's history. */
    public static void backupNow(Context context, Callback cb) {
        Context app = context.getApplicationContext();
        if (!Session.get(app).isLoggedIn()) { cb.done(false, "Sign in first."); return; }
        List<HistoryManager.HistoryItem> items = HistoryManager.getHistory(app);
        // An empty history is reported as a failure and no request is sent.
        if (items.isEmpty()) { cb.done(false, "Nothing to back up yet."); return; }

        // The body has the form {"items":[{"expression":…,"result":…},…]} and keeps the history's
        // own order.
        JSONObject body = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            for (HistoryManager.HistoryItem it : items) {
                JSONObject o = new JSONObject();
                o.put("expression", it.expression);
                o.put("result", it.result);
                arr.put(o);
            }
            body.put("items", arr);
        } catch (Exception e) { cb.done(false, "Backup failed."); return; }

        ApiClient.call(app, "POST", URL, body, r -> {
            // Success needs both an ok response and a true "success" field, and only then is the
            // backup time stored; the count shown comes from the server reply and is 0 if that
            // field is missing.
            if (r.ok() && r.json.optBoolean("success")) {
                prefs(app).edit().putLong(KEY_LAST, System.currentTimeMillis()).apply();
                cb.done(true, "Backup saved (" + r.json.optInt("count") + " calculations).");
            } else if (r.networkError) cb.done(false, "No internet connection.");
            else cb.done(false, "Backup failed. Please sign in again.");
        });
    }

    /** Download the cloud backup and MERGE it into local history. */
    public static void restore(Context context, Callback cb) {
        Context app = context.getApplicationContext();
        if (!Session.get(app).isLoggedIn()) { cb.done(false, "Sign in first."); return; }

        ApiClient.call(app, "GET", URL, null, r -> {
            // A network error is checked first so that it is not reported as a sign-in problem.
            if (r.networkError) { cb.done(false, "No internet connection."); return; }
            if (!r.ok() || !r.json.optBoolean("success")) {
                cb.done(false, "Could not load the backup. Please sign in again."); return;
            }
            JSONArray arr = r.json.optJSONArray("items");
            // A missing items array and an empty one are both reported as "no backup".
            if (arr == null || arr.length() == 0) {
                cb.done(false, "No backup found for this account."); return;
            }
            List<HistoryManager.HistoryItem> items = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                String expr = o.optString("expression", "");
                String res  = o.optString("result", "");
                // optString returns the empty default for an absent key, so items that lack either
                // field are skipped.
                if (expr.isEmpty() || res.isEmpty()) continue;
                items.add(new HistoryManager.HistoryItem(expr, res));
            }
            // merge counts only pairs that are not already stored, so restoring the same backup
            // twice reports "Already up to date".
            int added = HistoryManager.merge(app, items);
            cb.done(true, added == 0
                    ? "Already up to date."
                    : added + " calculations restored. Open History to see them.");
        });
    }
}

package com.talmevan.calculator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Shared session + identity storage:
 *   - a stable per-install device_id;
 *   - the login token + email (token is null when logged out).
 *
 * Uses its own prefs file ("session").
 */
public final class Session {

    private static Session instance;

    /**
     * One instance per process, built from the application context so no activity is retained.
     */
    public static synchronized Session get(Context ctx) {
        if (instance == null) instance = new Session(ctx.getApplicationContext());
        return instance;
    }

    private final Context app;
    private final SharedPreferences prefs;

    private Session(Context app) {
        this.app = app;
        this.prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /** Stable install identifier, generated once. */
    public String deviceId() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null, empty or that specific ANDROID_ID is replaced by a random UUID.
            if (id == null || id.isEmpty() || "9774d56d682e549c".equals(id)) {
                id = UUID.randomUUID().toString();
            }
            // Stored once, so later calls return the same ID. It lasts until app data is cleared.
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public String token() { return prefs.getString("token", null); }
    public String email() { return prefs.getString("email", ""); }
    /**
     * Login state depends only on the token; the email is not checked.
     */
    public boolean isLoggedIn() { return token() != null; }

    public void save(String token, String email) {
        prefs.edit().putString("token", token).putString("email", email).apply();
    }

    public void clear() {
        // device_id and the cached config survive sign-out.
        prefs.edit().remove("token").remove("email").apply();
    }

    /* Last good server config as raw JSON (plus its timestamp), so a launch
       with no connection can still use the last known config. */
    public String cachedConfig() { return prefs.getString("cfg", null); }

    public long lastOkMs() { return prefs.getLong("cfg_ok", 0); }

    public void saveConfig(String json) {
        // The JSON and its timestamp are written in one edit, so lastOkMs() matches
        // cachedConfig().
        prefs.edit().putString("cfg", json)
                .putLong("cfg_ok", System.currentTimeMillis()).apply();
    }
}

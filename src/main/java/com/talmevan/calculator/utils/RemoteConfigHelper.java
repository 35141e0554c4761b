package com.talmevan.calculator.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the app config + account status fresh WHILE the app is open.
 * Owners start() it with their own listener and stop() it when done.
 *
 *   - first poll immediately;
 *   - steady poll every server-returned refresh_seconds;
 *   - if the poll fails, the listener still gets the last cached config, and we
 *     retry after a short backoff instead of waiting a full interval;
 *   - an "invalid" session reported by the server clears the saved session.
 */
public class RemoteConfigHelper {

    public interface Listener {
        /**
         * @param freshServer true = these values came from a successful server
         *                    call; false = cached/default fallback
         */
        void onConfig(AppConfig config, boolean freshServer);
    }

    private static final String URL = ApiConfig.CONFIG_URL;
    private static final long   RETRY_MS = 15000;   // backoff after a failed poll

    /**
     * Shared by every instance and by fetch(); writes and lazy loading take the class lock.
     */
    private static AppConfig latest; // last good config, shared across owners

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context app;
    private Listener listener;
    private boolean running;
    private int polls;   // numbers each tick, so only the latest request's response goes on

    /** Last good config. Falls back to the copy saved on disk by fetch(),
     *  or to a default config when nothing was saved yet. */
    public static synchronized AppConfig latest(Context ctx) {
        // Loaded from disk at most once per process; after that only fetch() replaces it.
        if (latest == null) {
            Session s = Session.get(ctx);
            String cached = s.cachedConfig();
            latest = (cached != null)
                    ? AppConfig.parse(cached, s.lastOkMs())
                    : new AppConfig();
        }
        return latest;
    }

    /** Start polling; the listener is called after every poll. */
    public void start(Context ctx, Listener l) {
        this.app = ctx.getApplicationContext();
        this.listener = l;
        running = true;
        // Drops queued ticks so calling start twice does not run two polling loops.
        handler.removeCallbacksAndMessages(null);
        tick();
    }

    /** Stop polling. */
    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Poll again now. */
    public void refreshNow() {
        if (!running) return;
        handler.removeCallbacksAndMessages(null);
        tick();
    }

    private void tick() {
        int poll = ++polls;
        fetch(app, (config, freshServer) -> {
            // After stop(), or once a later tick has started, a late response neither reaches the
            // listener nor schedules another tick.
            if (!running) return;                       // stopped while the request was in flight
            if (poll != polls) return;                  // superseded by refreshNow() or start()
            listener.onConfig(config, freshServer);
            // For example, refresh_seconds 300 waits 300000 ms, while any failure retries after
            // 15000 ms. 1000L keeps the product a long.
            long next = freshServer ? config.refreshSeconds * 1000L : RETRY_MS;
            handler.postDelayed(this::tick, next);
        });
    }

    /**
     * One-shot fetch for screens that don't need the steady loop.
     */
    public static void fetch(Context context, Listener listener) {
        Context app = context.getApplicationContext();
        ApiClient.call(app, "GET", URL, null, r -> {
            Session session = Session.get(app);
            // A response without ads_enabled counts as a failure and falls back to the cached
            // config.
            if (r.ok() && r.json.has("ads_enabled")) {
                String s = r.json.toString();
                session.saveConfig(s);
                AppConfig c = AppConfig.parse(s, System.currentTimeMillis());
                synchronized (RemoteConfigHelper.class) { latest = c; }
                // Clearing the token makes isLoggedIn() false, which stops backups until the user
                // signs in again.
                if ("invalid".equals(c.session)) session.clear();
                listener.onConfig(c, true);
            } else {
                listener.onConfig(latest(app), false);  // fall back to the last known config
            }
        });
    }
}

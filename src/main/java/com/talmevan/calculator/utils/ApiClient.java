/*
 * Sends JSON requests over HttpURLConnection and wraps the outcome in a Result. call runs callSync
 * on a shared two-thread pool and posts the Result to the main looper; callSync can also be called
 * directly off the main thread. Every request carries the device id from Session, plus the auth
 * token when one exists. Result.ok() passes only for a 2xx status with a parseable JSON body and
 * no exception.
 */
package com.talmevan.calculator.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Tiny JSON-over-HTTP client. No third-party networking dependency. */
public final class ApiClient {

    public interface Callback { void onResult(Result r); }

    /**
     * code stays 0 when failure comes before a response. An empty 2xx body fails JSON parsing,
     * leaving json null, so ok() is false.
     */
    public static final class Result {
        public int code;            // HTTP status (0 = network error)
        public JSONObject json;     // parsed body, or null
        public boolean networkError;

        public boolean ok() { return !networkError && code >= 200 && code < 300 && json != null; }
        public String errorCode() { return json != null ? json.optString("code", "") : ""; }
        public String message() { return json != null ? json.optString("message", "") : ""; }
    }

    /**
     * Shared by all callers: at most two requests run at once, and the rest queue.
     */
    private static final ExecutorService EXEC = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ApiClient() {}

    /** Performs a request off the main thread; callback is delivered on the
     *  main thread. {@code body} may be null for GET. */
    public static void call(Context ctx, String method, String urlStr, JSONObject body, Callback cb) {
        // Only the application context is captured by the queued task.
        final Context app = ctx.getApplicationContext();
        EXEC.execute(() -> {
            Result r = callSync(app, method, urlStr, body);
            // cb always receives a Result rather than an exception, because callSync catches
            // everything.
            MAIN.post(() -> cb.onResult(r));
        });
    }

    public static Result callSync(Context ctx, String method, String urlStr, JSONObject body) {
        Result result = new Result();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod(method);
            // Both timeouts are in milliseconds.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(10000);

            Session s = Session.get(ctx);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("X-Device-Id", s.deviceId());
            conn.setRequestProperty("X-Channel", "web");
            String token = s.token();
            // With no token, the header is omitted and the request goes out without it.
            if (token != null) conn.setRequestProperty("X-Auth-Token", token);

            if (body != null) {
                // setDoOutput must be called before getOutputStream for the body to be sent.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }

            result.code = conn.getResponseCode();
            // Bodies for status 400 and above are read from the error stream; getInputStream
            // throws for those.
            InputStream in = result.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                StringBuilder sb = new StringBuilder();
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) sb.append(line);
                }
                try {
                    result.json = new JSONObject(sb.toString());
                } catch (Exception ignored) {
                    // body wasn't JSON (e.g. plain HTML error page)
                }
            }
        } catch (Exception e) {
            // Any exception, even after code is set (for example while reading the body), sets
            // networkError, so ok() is false whatever the status.
            result.networkError = true;
        } finally {
            // Runs on success and failure alike, releasing the connection.
            if (conn != null) conn.disconnect();
        }
        return result;
    }
}

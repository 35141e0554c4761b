/*
 * Stand-in for the app's backend server (api_config.php, auth_google.php, backup.php,
 * payment_history.php, checkout.php): an in-process HTTP server on 127.0.0.1 at the port of
 * the system property calculator.api.base. State lives in memory; the settings come from
 * stubs/data/backend.json. As a billing stand-in it takes no payments: checkout leaves a payment
 * pending, and only a test's own call (markPaid) makes it paid.
 */
package com.talmevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Test API:
 * <ul>
 *   <li>{@link #start()}: starts the server once, resets its state to backend.json and returns it;
 *       call it first in each test that talks to the backend.</li>
 *   <li>{@link #settings()}: the live settings (the keys of backend.json: ads_enabled,
 *       subscription_enabled, trial_enabled, trial_days, access_required,
 *       refresh_interval_seconds, support_whatsapp, support_call, plans, banned); change them
 *       with {@code settings().put(key, value)} before the app fetches.</li>
 *   <li>{@link #session(String)}: signs an account in without a device, as auth_google.php
 *       would, and returns its token; save it with {@code Session.get(ctx).save(token, email)}.</li>
 *   <li>{@link #markPaid(String)} / {@link #markFailed(String, String)}: settle that account's
 *       latest pending checkout payment (paid subscribes it for the plan's days).</li>
 *   <li>{@link #down(boolean)}: while down every request answers HTTP 500.</li>
 *   <li>{@link #load(String)}: loads a page as the payment WebView would (Robolectric's WebView
 *       fetches nothing).</li>
 * </ul>
 */
public final class Backend {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    /** Robolectric may load this class in more than one sandbox; they share one server. */
    private static final String SERVER_KEY = "calculator.stub.backend.server";
    private static Backend instance;

    private static final class User {
        final String email;
        String device = "";
        String planName = "";
        long trialEndsMs;
        long expiresMs;
        JSONArray backup = new JSONArray();

        User(String email) { this.email = email; }
    }

    private static final class Reply {
        final int code;
        final String type;
        final String body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private JSONObject settings;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();   // token -> email
    private final Map<String, String> devices = new HashMap<>();    // device_id -> email
    private final List<JSONObject> payments = new ArrayList<>();
    private boolean down;

    public static synchronized Backend start() {
        try {
            if (instance == null) instance = new Backend(server());
            instance.reset();
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static HttpServer server() throws IOException {
        HttpServer s = (HttpServer) System.getProperties().get(SERVER_KEY);
        if (s != null) {
            s.removeContext("/");
            return s;
        }
        URI base = URI.create(System.getProperty("calculator.api.base", "http://127.0.0.1:18080"));
        s = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        s.start();
        System.getProperties().put(SERVER_KEY, s);
        return s;
    }

    private Backend(HttpServer server) {
        server.createContext("/", this::handle);
    }

    private synchronized void reset() throws IOException, JSONException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend.json")) {
            settings = new JSONObject(new String(in.readAllBytes(), UTF_8));
        }
        users.clear();
        sessions.clear();
        devices.clear();
        payments.clear();
        down = false;
    }

    public JSONObject settings() { return settings; }

    public synchronized void down(boolean down) { this.down = down; }

    public synchronized String session(String email) {
        User u = users.get(email);
        if (u == null) {
            u = new User(email);
            users.put(email, u);
            // The free trial starts at an account's first sign-in.
            if (settings.optBoolean("trial_enabled")) {
                u.trialEndsMs = now() + settings.optInt("trial_days") * DAY;
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        return token;
    }

    public synchronized void markPaid(String email) throws JSONException {
        JSONObject p = settle(email, "success", "");
        User u = users.get(email);
        JSONObject plan = plan(p.getString("plan_id"));
        u.expiresMs = Math.max(now(), u.expiresMs) + plan.getInt("duration_days") * DAY;
        u.planName = plan.getString("name");
    }

    public synchronized void markFailed(String email, String note) throws JSONException {
        settle(email, "failed", note);
    }

    private JSONObject settle(String email, String status, String note) throws JSONException {
        for (int i = payments.size() - 1; i >= 0; i--) {
            JSONObject p = payments.get(i);
            if (p.getString("email").equals(email) && p.getString("status").equals("pending")) {
                return p.put("status", status).put("note", note).put("trx_id", "TRX" + p.getInt("id"));
            }
        }
        throw new IllegalStateException("no pending payment for " + email);
    }

    public static String load(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        } finally {
            c.disconnect();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        synchronized (this) {
            try {
                r = route(ex);
            } catch (Exception e) {
                r = new Reply(400, "application/json", "{\"success\":false,\"code\":\"bad_request\"}");
            }
        }
        byte[] b = r.body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
        ex.sendResponseHeaders(r.code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private Reply route(HttpExchange ex) throws Exception {
        if (down) return fail(500, "server_error", "Server error.");
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        User user = token == null ? null : users.get(sessions.get(token));
        String path = ex.getRequestURI().getPath();
        switch (path) {
            case "/api_config.php":
                return json(200, config(token, user));
            case "/auth_google.php":
                return auth(new JSONObject(read(ex)));
            case "/checkout.php":
                return checkout(query(ex.getRequestURI()));
        }
        if (user == null) return fail(401, "invalid_session", "Please sign in again.");
        if (path.equals("/backup.php") && ex.getRequestMethod().equals("POST")) {
            user.backup = new JSONObject(read(ex)).getJSONArray("items");
            return json(200, ok().put("count", user.backup.length()));
        }
        if (path.equals("/backup.php")) return json(200, ok().put("items", user.backup));
        if (path.equals("/payment_history.php")) {
            JSONArray items = new JSONArray();
            for (int i = payments.size() - 1; i >= 0; i--) {
                if (payments.get(i).getString("email").equals(user.email)) items.put(payments.get(i));
            }
            return json(200, ok().put("items", items));
        }
        return fail(404, "not_found", "Not found.");
    }

    private JSONObject config(String token, User user) throws JSONException {
        JSONObject o = new JSONObject(settings.toString());
        o.remove("banned");
        o.put("server_time", now() / 1000);
        o.put("session", token == null ? "none" : user == null ? "invalid" : "valid");
        if (user != null) {
            o.put("user", new JSONObject()
                    .put("email", user.email)
                    .put("status", banned(user.email) ? "banned" : "active")
                    .put("subscribed", user.expiresMs > now())
                    .put("plan_name", user.planName)
                    .put("expires_at", iso(user.expiresMs))
                    .put("trial_active", user.trialEndsMs > now())
                    .put("trial_ends_at", iso(user.trialEndsMs)));
        }
        return o;
    }

    private Reply auth(JSONObject in) throws JSONException {
        String email = emailOf(in.optString("id_token"));
        String device = in.optString("device_id");
        if (email == null) return fail(401, "invalid_token", "The Google sign-in could not be verified.");
        if (banned(email)) return fail(403, "banned", "This account has been blocked.");
        String onDevice = devices.get(device);
        if (onDevice != null && !onDevice.equals(email)) {
            return fail(409, "device_in_use", "Another account is already used on this device.");
        }
        User u = users.get(email);
        if (u != null && !u.device.isEmpty() && !u.device.equals(device)) {
            return fail(409, "account_on_other_device", "This account is used on another device.");
        }
        String token = session(email);
        users.get(email).device = device;
        devices.put(device, email);
        return json(200, ok().put("token", token).put("email", email));
    }

    private Reply checkout(Map<String, String> q) throws JSONException {
        String email = sessions.get(q.get("token"));
        JSONObject plan = plan(q.get("plan_id"));
        if (email == null) return page(401, "Please sign in again.");
        if (plan == null) return page(404, "Unknown plan.");
        payments.add(new JSONObject()
                .put("id", payments.size() + 1)
                .put("email", email)
                .put("plan_id", plan.getInt("id"))
                .put("plan_name", plan.getString("name"))
                .put("amount", plan.getDouble("price_bdt"))
                .put("method", "bkash")
                .put("created_at", iso(now()))
                .put("trx_id", "")
                .put("status", "pending")
                .put("note", ""));
        return page(200, plan.getString("name") + ": \u09f3" + plan.get("price_bdt")
                + ". Your payment is pending verification.");
    }

    /** The ID token's payload (header.payload.signature, base64url) names the account's email. */
    private static String emailOf(String idToken) {
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) return null;
        try {
            String email = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8))
                    .optString("email");
            return email.isEmpty() ? null : email;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject plan(String id) throws JSONException {
        JSONArray plans = settings.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (String.valueOf(plans.getJSONObject(i).getInt("id")).equals(id)) return plans.getJSONObject(i);
        }
        return null;
    }

    private boolean banned(String email) {
        JSONArray list = settings.optJSONArray("banned");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (email.equalsIgnoreCase(list.optString(i))) return true;
        }
        return false;
    }

    private static long now() { return System.currentTimeMillis(); }

    private static String iso(long ms) {
        if (ms == 0) return "";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(UTF_8);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() == null) return q;
        for (String pair : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static Reply json(int code, JSONObject o) {
        return new Reply(code, "application/json", o.toString());
    }

    private static Reply fail(int code, String error, String message) throws JSONException {
        return json(code, new JSONObject().put("success", false).put("code", error).put("message", message));
    }

    private static Reply page(int code, String text) {
        return new Reply(code, "text/html", "<!DOCTYPE html><html><body><h3>" + text + "</h3>"
                + "<button onclick=\"AppBridge.close()\">Back to the calculator</button></body></html>");
    }
}

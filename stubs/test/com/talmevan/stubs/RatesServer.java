// Stand-in for the public exchange-rates server ExchangeRateFragment asks (GET v4/latest/{base}).
package com.talmevan.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Listens on 127.0.0.1 at the port of the system property calculator.rates.base. Each base's
 * rates are computed from the one table in rates.json (units per reference currency); an unknown
 * base answers 404.
 */
public final class RatesServer {

    private static HttpServer server;

    private RatesServer() {}

    public static synchronized void start() {
        if (server != null) return;
        try (Reader r = new InputStreamReader(RatesServer.class.getResourceAsStream("/rates.json"),
                StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(r).getAsJsonObject();
            JsonObject table = data.getAsJsonObject("rates");
            int port = URI.create(System.getProperty("calculator.rates.base")).getPort();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/v4/latest/", ex -> {
                String base = ex.getRequestURI().getPath().substring("/v4/latest/".length());
                JsonObject out = new JsonObject();
                int status = 404;
                if (table.has(base)) {
                    double per = table.get(base).getAsDouble();
                    JsonObject rates = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : table.entrySet())
                        rates.addProperty(e.getKey(), e.getValue().getAsDouble() / per);
                    out.addProperty("base", base);
                    out.addProperty("date", data.get("date").getAsString());
                    out.add("rates", rates);
                    status = 200;
                } else {
                    out.addProperty("error", "unknown base " + base);
                }
                byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(status, body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            });
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops answering, so the app's next request fails to connect; start() serves again. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }
}

/*
 * Replacement for the maker's ad-timer settings server (not to be had here). It answers
 * R.string.ads_timer_url, http://localhost:8766/ads_timer, with the list that AdsTimeModel.parseJson
 * reads, taken from its settings file stubs/server/ads_timer.json.
 */
package com.alvilix.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AdsTimerServer {

    public static final int PORT = 8766;

    /** The settings file that each request is answered from. */
    public static Path settings = Paths.get("stubs", "server", "ads_timer.json");

    private AdsTimerServer() {
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/ads_timer", exchange -> {
            byte[] body = Files.readAllBytes(settings);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}

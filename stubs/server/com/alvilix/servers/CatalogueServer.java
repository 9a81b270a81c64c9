/*
 * Replacement for the maker's More Apps catalogue server (not to be had here). It answers the URL that
 * R.string.url makes for a language, http://localhost:8765/apps/<lang>, with that language's groups of
 * apps from stubs/server/catalogue.json, in the form MoreAppsController.parseJson reads; an unknown
 * language gets an empty list.
 */
package com.alvilix.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CatalogueServer {

    public static final int PORT = 8765;
    private static final Path CATALOGUE = Paths.get("stubs", "server", "catalogue.json");

    private CatalogueServer() {
    }

    public static HttpServer start() throws IOException {
        JsonObject catalogue = JsonParser.parseString(Files.readString(CATALOGUE)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/apps/", exchange -> {
            String lang = exchange.getRequestURI().getPath().substring("/apps/".length());
            JsonElement groups = catalogue.has(lang) ? catalogue.get(lang) : new JsonArray();
            byte[] body = groups.toString().getBytes(StandardCharsets.UTF_8);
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

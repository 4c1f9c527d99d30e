// Stand-in for the web services the mod calls: the tier API (bulk pages and per-player profiles) and Mojang's
// name-to-UUID API, answered from a players JSON file. Listens on 127.0.0.1 only.
// Run: java -cp ... stubs.WebServices <port> <players.json> <page size>
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class WebServices {
    private WebServices() {}

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), Integer.parseInt(args[2]));
        System.out.println("Web services stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path playersFile, int pageSize) throws IOException {
        JsonArray players = JsonParser.parseString(Files.readString(playersFile)).getAsJsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tiers/data", ex -> {
            String query = ex.getRequestURI().getQuery();
            int offset = query != null && query.startsWith("offset=") ? Integer.parseInt(query.substring(7)) : 0;
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(players.size(), offset + pageSize); i++) page.add(players.get(i));
            JsonObject body = new JsonObject();
            body.add("players", page);
            body.addProperty("hasMore", offset + pageSize < players.size());
            body.addProperty("nextOffset", offset + pageSize);
            reply(ex, body);
        });
        server.createContext("/api/profile/", ex -> reply(ex, find(players, "uuid", tail(ex))));
        server.createContext("/users/profiles/minecraft/", ex -> {
            JsonObject player = find(players, "name", tail(ex));
            JsonObject body = null;
            if (player != null) {
                body = new JsonObject();
                body.addProperty("id", player.get("uuid").getAsString().replace("-", ""));
                body.add("name", player.get("name"));
            }
            reply(ex, body);
        });
        server.start();
        return server;
    }

    private static String tail(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The player whose field (a name in any case, or a UUID with or without dashes) matches, or null. */
    private static JsonObject find(JsonArray players, String field, String value) {
        for (JsonElement el : players) {
            JsonObject p = el.getAsJsonObject();
            if (p.has(field) && p.has("uuid") && p.get(field).getAsString().replace("-", "").equalsIgnoreCase(value)) return p;
        }
        return null;
    }

    private static void reply(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}

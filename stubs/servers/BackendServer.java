package servers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend (https://backend.example/, setting obratix.backend.url): a local
 * HTTP server answering search, getArtistData and importSpotifyPlaylist from the catalogue in
 * stubs/servers/data/backend.json, in the JSON form that ObratixApi's callers read.
 */
public final class BackendServer {

    private static String url;

    private final JsonObject data;

    private BackendServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once on 127.0.0.1 at a free port and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            JsonObject data;
            try (Reader reader = Files.newBufferedReader(Paths.get("stubs/servers/data/backend.json"))) {
                data = new Gson().fromJson(reader, JsonObject.class);
            }
            BackendServer backend = new BackendServer(data);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/search", exchange -> backend.answer(exchange, backend.search(query(exchange))));
            server.createContext("/getArtistData", exchange -> backend.answer(exchange, backend.artist(query(exchange))));
            server.createContext("/importSpotifyPlaylist", exchange -> backend.answer(exchange, backend.importPlaylist(query(exchange))));
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return url;
    }

    /** Videos whose track or artist holds every word of the query, as id, title and channel. */
    private JsonObject search(Map<String, String> query) {
        String[] words = query.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            String text = (video.get("track").getAsString() + " " + video.get("artist").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                JsonObject item = new JsonObject();
                item.addProperty("id", video.get("id").getAsString());
                item.addProperty("title", video.get("track").getAsString());
                item.addProperty("channel", video.get("artist").getAsString());
                found.add(item);
            }
        }
        return videos(found);
    }

    /** The artist's top videos, in the listed order, with their 1-based position; null if unknown. */
    private JsonObject artist(Map<String, String> query) {
        JsonElement ids = data.getAsJsonObject("artists").get(query.getOrDefault("artistId", ""));
        if (ids == null) {
            return null;
        }
        JsonArray found = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("videos")) {
                if (element.getAsJsonObject().get("id").equals(id)) {
                    JsonObject video = element.getAsJsonObject().deepCopy();
                    video.addProperty("position", found.size() + 1);
                    found.add(video);
                }
            }
        }
        return videos(found);
    }

    /** Accepts the import of a known Spotify playlist of that Spotify user; null otherwise. */
    private JsonObject importPlaylist(Map<String, String> query) {
        JsonElement playlist = data.getAsJsonObject("spotifyPlaylists").get(query.getOrDefault("spotifyPlaylistId", ""));
        if (playlist == null || query.get("userId") == null
                || !playlist.getAsJsonObject().get("owner").getAsString().equals(query.get("spotifyUserId"))) {
            return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "queued");
        answer.addProperty("userId", query.get("userId"));
        answer.add("playlist", playlist.getAsJsonObject().get("name"));
        return answer;
    }

    private static JsonObject videos(JsonArray videos) {
        JsonObject answer = new JsonObject();
        answer.add("videos", videos);
        return answer;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return Local.params(exchange.getRequestURI().getRawQuery());
    }

    private void answer(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

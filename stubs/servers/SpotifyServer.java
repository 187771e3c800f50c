/*
 * Stand-in for Spotify's accounts service (api/token) and Web API (v1/search,
 * v1/artists/{id}/related-artists, v1/me/playlists), which can't be reached here: a local server
 * that answers from data/spotify.json and the request, in the JSON form that the classes in
 * me.obratix.obratix.network.spotify read. One server serves both hosts:
 * obratix.spotify.accounts.url and obratix.spotify.api.url both point at it.
 *
 * Tokens: api/token grants a client-credentials token (Basic auth of a client id:secret listed
 * under "clients", form field grant_type=client_credentials) that lasts expires_in seconds. The v1
 * paths need "Authorization: Bearer <token>": a token this server granted, until it expires, or
 * any other non-empty token, which is taken as a user's token from the Spotify login stand-in and
 * stands for the data file's one user, "me". v1/me/playlists takes only a user's token.
 * Images: the artists' and playlists' image URLs point at img/<id>/<size>.jpg on this server, a
 * solid placeholder JPEG.
 */
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class SpotifyServer {
    private static final int LIFETIME = 3600;

    private final JsonObject clients;
    private final JsonObject me;
    private final Map<String, JsonObject> artists = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    /** Granted client-credentials tokens and when each expires, in ms. */
    private final Map<String, Long> granted = new ConcurrentHashMap<>();

    private SpotifyServer(JsonObject data) {
        clients = data.getAsJsonObject("clients");
        me = data.getAsJsonObject("me");
        data.getAsJsonArray("artists").forEach(a -> artists.put(id(a), a.getAsJsonObject()));
        me.getAsJsonArray("playlists").forEach(p -> playlists.put(id(p), p.getAsJsonObject()));
    }

    /** Starts a server on stubs/servers/data/spotify.json; gives its base URL, without a trailing slash. */
    public static String start() throws IOException {
        return start("stubs/servers/data/spotify.json");
    }

    public static String start(String dataFile) throws IOException {
        return Local.serve(new SpotifyServer(Local.read(dataFile))::answer);
    }

    private void answer(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String[] parts = path.split("/");
        Map<String, String> q = Local.params(x.getRequestURI().getRawQuery());
        String root = Local.root(x);
        if (path.equals("/api/token")) {
            token(x);
            return;
        }
        if (parts.length == 4 && parts[1].equals("img") && parts[3].endsWith(".jpg")) {
            int size = Local.number(parts[3].substring(0, parts[3].length() - 4), -1);
            if (size > 0 && size <= 640 && (artists.containsKey(parts[2]) || playlists.containsKey(parts[2]))) {
                Local.jpeg(x, parts[2], size, size);
            } else {
                error(x, 404, "Not found");
            }
            return;
        }
        String auth = x.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        Long expiry = granted.get(token);
        int limit = Local.number(q.get("limit"), 20);
        int offset = Local.number(q.get("offset"), 0);
        if (token.isEmpty()) {
            error(x, 401, "No token provided");
        } else if (expiry != null && expiry < System.currentTimeMillis()) {
            error(x, 401, "The access token expired");
        } else if (limit < 1 || limit > 50 || offset < 0) {
            error(x, 400, "Invalid limit or offset");
        } else if (path.equals("/v1/search")) {
            search(x, root, q.get("q"), q.get("type"), limit, offset);
        } else if (path.equals("/v1/me/playlists")) {
            if (expiry != null) {
                error(x, 401, "A client-credentials token has no user");
                return;
            }
            List<JsonElement> items = playlists.values().stream().map(p -> playlist(root, p)).collect(Collectors.toList());
            Local.json(x, 200, page(root + "v1/me/playlists?", items, limit, offset));
        } else if (parts.length == 5 && parts[2].equals("artists") && parts[4].equals("related-artists")) {
            related(x, root, artists.get(parts[3]));
        } else {
            error(x, 404, "Service not found");
        }
    }

    private void token(HttpExchange x) throws IOException {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        Map<String, String> form = Local.params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String basic = auth != null && auth.startsWith("Basic ") ? auth.substring(6).trim() : "";
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(basic), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            pair = "";
        }
        int colon = pair.indexOf(':');
        JsonElement secret = colon < 0 ? null : clients.get(pair.substring(0, colon));
        JsonObject out = new JsonObject();
        if (secret == null || !secret.getAsString().equals(pair.substring(colon + 1))) {
            out.addProperty("error", "invalid_client");
            out.addProperty("error_description", "Invalid client");
        } else if (!"client_credentials".equals(form.get("grant_type"))) {
            out.addProperty("error", "unsupported_grant_type");
            out.addProperty("error_description", "grant_type must be client_credentials");
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            granted.put(token, System.currentTimeMillis() + LIFETIME * 1000L);
            out.addProperty("access_token", token);
            out.addProperty("token_type", "Bearer");
            out.addProperty("expires_in", LIFETIME);
        }
        Local.json(x, out.has("error") ? 400 : 200, out);
    }

    /** Artists whose name or genres hold every word of the query, most popular first. */
    private void search(HttpExchange x, String root, String query, String type, int limit, int offset) throws IOException {
        if (query == null || query.isBlank() || type == null) {
            error(x, 400, query == null || query.isBlank() ? "No search query" : "Missing parameter type");
            return;
        }
        JsonObject out = new JsonObject();
        // Only the artist type gives results here; Spotify also fills album, track, playlist and
        // other pages when type names them, while this leaves them out and answers an empty object
        // when artist is not among the types.
        if (Arrays.asList(type.split(",")).contains("artist")) {
            List<JsonElement> found = artists.values().stream()
                    .filter(a -> Local.matches(query, a.get("name").getAsString() + " " + a.get("genres")))
                    .sorted(Comparator.comparingInt(a -> -a.get("popularity").getAsInt()))
                    .map(a -> artist(root, a)).collect(Collectors.toList());
            String prefix = root + "v1/search?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8)
                    + "&type=" + URLEncoder.encode(type, StandardCharsets.UTF_8) + "&";
            out.add("artists", page(prefix, found, limit, offset));
        }
        Local.json(x, 200, out);
    }

    /** Up to 20 other artists sharing a genre with it, the most shared genres first, then the most popular. */
    private void related(HttpExchange x, String root, JsonObject of) throws IOException {
        if (of == null) {
            error(x, 404, "non existing id");
            return;
        }
        List<JsonElement> genres = new ArrayList<>();
        of.getAsJsonArray("genres").forEach(genres::add);
        Comparator<JsonObject> order = Comparator.comparingLong(
                a -> -a.getAsJsonArray("genres").asList().stream().filter(genres::contains).count());
        JsonArray related = new JsonArray();
        artists.values().stream()
                .filter(a -> a != of && a.getAsJsonArray("genres").asList().stream().anyMatch(genres::contains))
                .sorted(order.thenComparingInt(a -> -a.get("popularity").getAsInt()))
                .limit(20).forEach(a -> related.add(artist(root, a)));
        JsonObject out = new JsonObject();
        out.add("artists", related);
        Local.json(x, 200, out);
    }

    private static JsonObject page(String prefix, List<JsonElement> all, int limit, int offset) {
        JsonObject page = new JsonObject();
        JsonArray items = new JsonArray();
        all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())).forEach(items::add);
        page.addProperty("href", prefix + "offset=" + offset + "&limit=" + limit);
        page.add("items", items);
        page.addProperty("limit", limit);
        page.addProperty("next", offset + limit < all.size() ? prefix + "offset=" + (offset + limit) + "&limit=" + limit : null);
        page.addProperty("offset", offset);
        page.addProperty("previous", offset > 0 ? prefix + "offset=" + Math.max(0, offset - limit) + "&limit=" + limit : null);
        page.addProperty("total", all.size());
        return page;
    }

    /**
     * Spotify's artist objects also carry external_urls, which this leaves out.
     */
    private static JsonObject artist(String root, JsonObject a) {
        String id = id(a);
        JsonObject followers = new JsonObject();
        followers.add("href", JsonNull.INSTANCE);
        followers.add("total", a.get("followers"));
        JsonObject out = new JsonObject();
        out.add("followers", followers);
        out.add("genres", a.get("genres"));
        out.addProperty("href", root + "v1/artists/" + id);
        out.addProperty("id", id);
        out.add("images", images(root, id));
        out.add("name", a.get("name"));
        out.add("popularity", a.get("popularity"));
        out.addProperty("type", "artist");
        out.addProperty("uri", "spotify:artist:" + id);
        return out;
    }

    /**
     * Spotify's simplified playlist objects also carry collaborative, description, public,
     * snapshot_id and external_urls, which this leaves out.
     */
    private JsonObject playlist(String root, JsonObject p) {
        String id = id(p);
        JsonObject owner = new JsonObject();
        owner.add("display_name", me.get("display_name"));
        owner.add("id", me.get("id"));
        owner.addProperty("type", "user");
        owner.addProperty("uri", "spotify:user:" + me.get("id").getAsString());
        JsonObject tracks = new JsonObject();
        tracks.addProperty("href", root + "v1/playlists/" + id + "/tracks");
        tracks.add("total", p.get("tracks"));
        JsonObject out = new JsonObject();
        out.addProperty("href", root + "v1/playlists/" + id);
        out.addProperty("id", id);
        out.add("images", images(root, id));
        out.add("name", p.get("name"));
        out.add("owner", owner);
        out.add("tracks", tracks);
        out.addProperty("type", "playlist");
        out.addProperty("uri", "spotify:playlist:" + id);
        return out;
    }

    /** Three sizes, largest first, as Spotify lists them. */
    private static JsonArray images(String root, String id) {
        JsonArray images = new JsonArray();
        for (int size : new int[] {640, 320, 160}) {
            JsonObject image = new JsonObject();
            image.addProperty("height", size);
            image.addProperty("url", root + "img/" + id + "/" + size + ".jpg");
            image.addProperty("width", size);
            images.add(image);
        }
        return images;
    }

    private static String id(JsonElement item) {
        return item.getAsJsonObject().get("id").getAsString();
    }

    private static void error(HttpExchange x, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", error);
        Local.json(x, status, out);
    }
}

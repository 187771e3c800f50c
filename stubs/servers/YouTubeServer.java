/*
 * Stand-in for YouTube's web pages, which the app's extractor reads, and for its thumbnail host
 * (img.youtube.com), which can't be reached here: a local server that answers from
 * data/youtube.json and the request. One server serves both hosts: obratix.youtube.url and
 * obratix.youtube.images.url both point at it. <root> below is the address the request came to.
 *
 * Pages are HTML holding the line <script>var ytInitialData = {...};</script>, one JSON object
 * with "</" written "<\/":
 *   /results?search_query=Q  {"query": Q, "items": [Playlist..., Video...]}: the playlists whose
 *                            title, uploader or description, then the videos whose title or
 *                            uploader hold every word of Q, ignoring case
 *   /playlist?list=ID        {"playlist": Playlist, "items": [Video...]}
 *   /watch?v=ID              {"video": Video, "related": [Video...], "audioStreams": [{"url":
 *                            "<root>audio/<id>.wav", "mimeType": "audio/wav"}]}: up to 20 other
 *                            videos by the same uploader or in a playlist with it, and the video's
 *                            audio stream
 *   Video    {"type": "video", "id", "title", "url": "<root>watch?v=<id>", "duration": seconds,
 *             "views": count, "uploader", "thumbnails": [{"url": "<root>vi/<id>/mqdefault.jpg",
 *             "width": 320, "height": 180}]}
 *   Playlist {"type": "playlist", "id", "title", "description", "url": "<root>playlist?list=<id>",
 *             "uploader", "count": videos, "thumbnails": [its first video's]}
 * An unknown playlist or video id, or any other path, gives 404.
 * Thumbnails: /vi/<id>/<name>.jpg is a solid JPEG for a known video id (default 120x90,
 * mqdefault 320x180, any other name 480x360), else 404.
 * Audio: /audio/<id>.wav is a WAV file (16-bit PCM, mono, 8000 Hz) for a known video id: a sine
 * tone of 220 + (hash of the id mod 256) * 2 Hz lasting 1 + duration / 60 seconds, else 404.
 */
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class YouTubeServer {
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();

    private YouTubeServer(JsonObject data) {
        data.getAsJsonArray("videos").forEach(v -> videos.put(text(v, "id"), v.getAsJsonObject()));
        data.getAsJsonArray("playlists").forEach(p -> playlists.put(text(p, "id"), p.getAsJsonObject()));
    }

    /** Starts a server on stubs/servers/data/youtube.json; gives its base URL, without a trailing slash. */
    public static String start() throws IOException {
        return start("stubs/servers/data/youtube.json");
    }

    public static String start(String dataFile) throws IOException {
        return Local.serve(new YouTubeServer(Local.read(dataFile))::answer);
    }

    private void answer(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String[] parts = path.split("/");
        Map<String, String> q = Local.params(x.getRequestURI().getRawQuery());
        String root = Local.root(x);
        JsonObject out = new JsonObject();
        if (parts.length == 4 && parts[1].equals("vi") && parts[3].endsWith(".jpg") && videos.containsKey(parts[2])) {
            String name = parts[3];
            boolean small = name.equals("default.jpg");
            boolean medium = name.equals("mqdefault.jpg");
            // Any name other than default.jpg and mqdefault.jpg gets 480x360 here, whereas
            // img.youtube.com serves sddefault at 640x480 and maxresdefault at 1280x720.
            Local.jpeg(x, parts[2], small ? 120 : medium ? 320 : 480, small ? 90 : medium ? 180 : 360);
            return;
        } else if (parts.length == 3 && parts[1].equals("audio") && parts[2].endsWith(".wav")
                && videos.containsKey(parts[2].substring(0, parts[2].length() - 4))) {
            JsonObject v = videos.get(parts[2].substring(0, parts[2].length() - 4));
            // The audio is a generated tone in WAV, where YouTube serves the real soundtrack as
            // MP4 or WebM streams.
            Local.wav(x, 220 + (text(v, "id").hashCode() & 0xff) * 2, 1 + v.get("duration").getAsInt() / 60);
            return;
        } else if (path.equals("/results") && q.containsKey("search_query")) {
            String query = q.get("search_query");
            JsonArray items = new JsonArray();
            // Every match is listed, playlists first and in data order, with no ranking or
            // continuation, where YouTube ranks its results and pages them.
            playlists.values().stream()
                    .filter(p -> Local.matches(query, text(p, "title") + " " + text(p, "uploader") + " " + text(p, "description")))
                    .forEach(p -> items.add(playlist(root, p)));
            videos.values().stream()
                    .filter(v -> Local.matches(query, text(v, "title") + " " + text(v, "uploader")))
                    .forEach(v -> items.add(video(root, v)));
            out.addProperty("query", query);
            out.add("items", items);
        } else if (path.equals("/playlist") && playlists.containsKey(q.get("list"))) {
            JsonObject p = playlists.get(q.get("list"));
            JsonArray items = new JsonArray();
            p.getAsJsonArray("videos").forEach(id -> items.add(video(root, videos.get(id.getAsString()))));
            out.add("playlist", playlist(root, p));
            out.add("items", items);
        } else if (path.equals("/watch") && videos.containsKey(q.get("v"))) {
            JsonObject v = videos.get(q.get("v"));
            Set<JsonElement> near = new HashSet<>();
            playlists.values().stream().map(p -> p.getAsJsonArray("videos"))
                    .filter(ids -> ids.contains(v.get("id"))).forEach(ids -> ids.forEach(near::add));
            JsonArray related = new JsonArray();
            videos.values().stream()
                    .filter(o -> o != v && (o.get("uploader").equals(v.get("uploader")) || near.contains(o.get("id"))))
                    .limit(20).forEach(o -> related.add(video(root, o)));
            out.add("video", video(root, v));
            out.add("related", related);
            JsonObject audio = new JsonObject();
            audio.addProperty("url", root + "audio/" + text(v, "id") + ".wav");
            audio.addProperty("mimeType", "audio/wav");
            JsonArray streams = new JsonArray();
            streams.add(audio);
            out.add("audioStreams", streams);
        } else {
            Local.send(x, 404, "text/html; charset=utf-8", "<!DOCTYPE html><title>404 Not Found</title>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // YouTube's own pages nest ytInitialData far deeper and carry audio streams in a separate
        // player response, not in ytInitialData.
        String html = "<!DOCTYPE html><html><head><title>YouTube</title></head><body>\n<script>var ytInitialData = "
                + out.toString().replace("</", "<\\/") + ";</script>\n</body></html>\n";
        Local.send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject video(String root, JsonObject v) {
        String id = text(v, "id");
        JsonObject out = new JsonObject();
        out.addProperty("type", "video");
        out.addProperty("id", id);
        out.add("title", v.get("title"));
        out.addProperty("url", root + "watch?v=" + id);
        out.add("duration", v.get("duration"));
        out.add("views", v.get("views"));
        out.add("uploader", v.get("uploader"));
        out.add("thumbnails", thumbnails(root, id));
        return out;
    }

    private static JsonObject playlist(String root, JsonObject p) {
        String id = text(p, "id");
        JsonArray ids = p.getAsJsonArray("videos");
        JsonObject out = new JsonObject();
        out.addProperty("type", "playlist");
        out.addProperty("id", id);
        out.add("title", p.get("title"));
        out.add("description", p.get("description"));
        out.addProperty("url", root + "playlist?list=" + id);
        out.add("uploader", p.get("uploader"));
        out.addProperty("count", ids.size());
        out.add("thumbnails", ids.isEmpty() ? new JsonArray() : thumbnails(root, ids.get(0).getAsString()));
        return out;
    }

    private static JsonArray thumbnails(String root, String id) {
        JsonObject image = new JsonObject();
        image.addProperty("url", root + "vi/" + id + "/mqdefault.jpg");
        image.addProperty("width", 320);
        image.addProperty("height", 180);
        JsonArray thumbnails = new JsonArray();
        thumbnails.add(image);
        return thumbnails;
    }

    private static String text(JsonElement item, String key) {
        return item.getAsJsonObject().get(key).getAsString();
    }
}

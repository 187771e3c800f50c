/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.errors.ExtractionException;
import app.playlist.PlaylistInfoItem;
import b5.HttpResponse;
import data.model.Image;
import km.ListTypeToken;
import lm.CaptchaRequiredException;
import xd.HttpConfig;

/**
 * One YouTube page (results, playlist or watch), fetched through the downloader installed in
 * HttpConfig and read from the ytInitialData object that the page embeds.
 */
public final class Extraction {
    private static final String MARKER = "var ytInitialData = ";

    public final String url;
    private String body;

    public Extraction(String url) {
        this.url = url;
    }

    /** Downloads the page; a failed download or an error status throws an unchecked exception. */
    public void fetchPage() {
        HttpResponse response;
        try {
            response = HttpConfig.getDownloader().execute(new ListTypeToken("GET", url, Collections.emptyMap(), null));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (CaptchaRequiredException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (response.code >= 400) {
            throw new UncheckedIOException(new IOException("HTTP " + response.code + " for " + url));
        }
        body = response.body;
    }

    public void load() {
        fetchPage();
    }

    /** The page's ytInitialData object. */
    public JsonObject data() throws ExtractionException {
        if (body == null) throw new ExtractionException("Page not fetched: " + url);
        int start = body.indexOf(MARKER);
        int end = start < 0 ? -1 : body.indexOf(";</script>", start);
        if (end < 0) throw new ExtractionException("No ytInitialData in " + url);
        try {
            return JsonParser.parseString(body.substring(start + MARKER.length(), end)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ExtractionException("Unreadable ytInitialData in " + url, e);
        }
    }

    /** The videos and playlists the page lists under "items". */
    public Page getInitialPage() throws ExtractionException {
        return new Page(items(data().getAsJsonArray("items")));
    }

    public Page getPaginatedItems() throws ExtractionException {
        return getInitialPage();
    }

    /** Title of a playlist page. */
    public String title() throws ExtractionException {
        return text(data().getAsJsonObject("playlist"), "title");
    }

    public String description() throws ExtractionException {
        return text(data().getAsJsonObject("playlist"), "description");
    }

    public static List items(JsonArray array) {
        List out = new ArrayList();
        if (array == null) return out;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if ("playlist".equals(text(o, "type"))) {
                out.add(new PlaylistInfoItem(text(o, "url"), text(o, "title"), text(o, "uploader"), number(o, "count"), thumbnails(o)));
            } else {
                out.add(new YoutubeVideoItem(text(o, "url"), text(o, "title"), number(o, "duration"), number(o, "views"), text(o, "uploader"), thumbnails(o)));
            }
        }
        return out;
    }

    private static List thumbnails(JsonObject o) {
        List out = new ArrayList();
        JsonArray array = o.getAsJsonArray("thumbnails");
        if (array == null) return out;
        for (JsonElement e : array) {
            JsonObject t = e.getAsJsonObject();
            int height = (int) number(t, "height");
            // Resolution level: 1 high, 2 medium, 3 low, 4 unknown.
            int level = height <= 0 ? 4 : height < 175 ? 3 : height < 720 ? 2 : 1;
            out.add(new Image(height, text(t, "url"), (int) number(t, "width"), level));
        }
        return out;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? -1 : e.getAsLong();
    }
}

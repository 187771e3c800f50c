/* Stand-in for the YouTube extractor library the app reads YouTube's pages with (not served): a small
 * working replacement that fetches through xd.HttpConfig's downloader and reads ytInitialData. */
package app.stream;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.errors.ExtractionException;
import app.tint.Extractor;

/** A watch page: the video, the related videos and the video's audio streams it lists. */
public final class YoutubeExtractor {
    public final YoutubeVideoItem video;
    public final List relatedItems;
    public final List<AudioStream> audioStreams;

    private YoutubeExtractor(YoutubeVideoItem video, List relatedItems, List<AudioStream> audioStreams) {
        this.video = video;
        this.relatedItems = relatedItems;
        this.audioStreams = audioStreams;
    }

    /** Fetches and reads the watch page at url. */
    public static YoutubeExtractor getInfo(Extractor extractor, String url) throws ExtractionException {
        Extraction page = extractor.pageAt(url);
        page.fetchPage();
        JsonObject data = page.data();
        com.google.gson.JsonArray one = new com.google.gson.JsonArray();
        one.add(data.getAsJsonObject("video"));
        List<AudioStream> audio = new ArrayList<>();
        if (data.has("audioStreams")) {
            data.getAsJsonArray("audioStreams").forEach(e -> audio.add(new AudioStream(
                    Extraction.text(e.getAsJsonObject(), "url"), Extraction.text(e.getAsJsonObject(), "mimeType"))));
        }
        return new YoutubeExtractor((YoutubeVideoItem) Extraction.items(one).get(0),
                Extraction.items(data.getAsJsonArray("related")), audio);
    }
}

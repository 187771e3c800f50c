/*
 * Runs YouTube searches and lookups through one shared extractor and turns what it finds into
 * plain lists of maps for the UI. Loading the class installs an OkHttp-based executor into
 * HttpConfig, so requests made from these methods go through that client. searchVideos and
 * searchAll read the first result page of a query, getVideoDetails reads the related items of a
 * watch page, and fetchPlaylistItems reads a playlist page. Each video becomes a map with the keys
 * title, uri, duration, views, uploader and thumbnail. searchAll also adds a type key and covers
 * playlists and other items.
 */
package app.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.errors.ExtractionException;
import data.model.Image;
import data.model.MediaItemBase;
import app.playlist.PlaylistInfoItem;
import app.query.Service;
import app.request.SearchRequest;
import app.stream.Extraction;
import app.stream.YoutubeExtractor;
import app.stream.YoutubeVideoItem;
import app.tint.Extractor;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import okhttp3.OkHttpClient;
import xd.HttpConfig;

public abstract class YouTubeSearch {

    /**
     * Field initializers and the static block run in source order, so the extractor and service
     * exist before the HTTP executor is installed.
     */
    public static final Extractor extractor = new Extractor();
    public static final Service service = Service.INSTANCE;

    static {
        // This runs once, when the class is first loaded; calling any static method here loads the
        // class first, so the executor is in place before any fetchPage.
        HttpConfig.install(new OkHttpExecutor(new OkHttpClient.Builder()));
    }

    /**
     * Returns one map per item on the first result page, in page order. fetchPage runs outside the
     * try, so anything it throws is not turned into an empty list here. An ExtractionException
     * while reading the page gives an empty list.
     */
    public static List searchVideos(String str) {
        List result;
        Integer minusOne = -1;

        Extractor source = extractor;
        source.getClass();

        Extraction extr = source.createSearch(Service.QUERY_FACTORY.fromQuery(str));

        extr.fetchPage();

        try {
            final Iterable items = extr.getInitialPage().items;

            // collectionSizeOrDefault uses the item count when items is a Collection, and 10
            // otherwise; it only sizes the list and does not limit it.
            final ArrayList<Map<String, Object>> out = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));

            for (YoutubeVideoItem item : (Iterable<YoutubeVideoItem>) items) {
                if (item != null) {
                    final Object title = item.name;
                    final Pair p1 = new Pair("title", title);

                    final Object url = item.url;
                    final Pair p2 = new Pair("uri", url);

                    final Object duration = item.duration;
                    final Pair p3 = new Pair("duration", duration);

                    final Object views = item.viewCount;
                    final Pair p4 = new Pair("views", views);

                    final Object uploader = item.uploaderName;
                    final Pair p5 = new Pair("uploader", uploader);

                    // thumbnail: url of the first image, or "" when missing
                    final List<Image> thumbsList = item.thumbnails;

                    final Image maybeImage = (Image) CollectionsKt.firstOrNull(thumbsList);
                    final String thumb = (maybeImage != null) ? ((String) maybeImage.url) : null;
                    final String thumbFinal = "";

                    final Pair p6 = new Pair("thumbnail", (thumb != null ? thumb : thumbFinal));

                    // Kotlin's mapOf keeps insertion order, so the keys come out as title, uri,
                    // duration, views, uploader, thumbnail, and null field values are kept as they
                    // are.
                    final Map m = MapsKt.mapOf(p1, p2, p3, p4, p5, p6);
                    out.add(m);
                } else {
                    final Object title = item.name;
                    final Pair p1 = new Pair("title", title);

                    final Object url = item.url;
                    final Pair p2 = new Pair("uri", url);

                    final Pair p3 = new Pair("duration", minusOne);
                    final Pair p4 = new Pair("views", minusOne);
                    final Pair p5 = new Pair("uploader", "");
                    final Pair p6 = new Pair("thumbnail", "");

                    final Map m = MapsKt.mapOf(p1, p2, p3, p4, p5, p6);
                    out.add(m);
                }
            }

            // The result is copied into a read-only list before it is returned.
            result = CollectionsKt.toList((Iterable) out);
        } catch (ExtractionException e) {
            e.getMessage();
            // The message is read and thrown away, so to the caller a failed search looks the same
            // as one with no results.
            result = Collections.EMPTY_LIST;
        }

        return result;
    }

    /**
     * Loads the watch page for video id str and returns its related items that are videos, as the
     * same six-key maps; related items of other types are skipped. Any Exception, and
     * NoSuchMethodError, gives an empty list.
     */
    public static List getVideoDetails(String str) {
        List result = Collections.EMPTY_LIST;

        try {
            // The base can be overridden with the obratix.youtube.url system property; for
            // example, id abc adds /watch?v=abc to that base.
            final String fullUrl = System.getProperty("obratix.youtube.url", "https://www.youtube.com").concat("/watch?v=").concat(str);

            final Iterable items1 = YoutubeExtractor.getInfo(extractor, fullUrl).relatedItems;

            // filterIsInstance<YoutubeVideoItem>()
            final Iterable items2 = items1;

            final Collection dst = new ArrayList();
            for (MediaItemBase it : (Iterable<MediaItemBase>) items2) {
                boolean isVideo = (it instanceof YoutubeVideoItem);
                // Items that are not videos become null here and are dropped at the add below;
                // this is how only videos are kept.
                final Object item = isVideo ? ((YoutubeVideoItem) it) : null;

                Map element = null;
                if (item != null) {
                    final Pair p1 = new Pair("title", ((YoutubeVideoItem) item).name);
                    final Pair p2 = new Pair("uri", ((YoutubeVideoItem) item).url);
                    final Pair p3 = new Pair("duration", ((YoutubeVideoItem) item).duration);
                    final Pair p4 = new Pair("views", ((YoutubeVideoItem) item).viewCount);
                    final Pair p5 = new Pair("uploader", ((YoutubeVideoItem) item).uploaderName);

                    final List<Image> thumbs = ((YoutubeVideoItem) item).thumbnails;
                    final Image maybeImg = ((Image) CollectionsKt.firstOrNull(thumbs));
                    final String maybeUrl = (maybeImg != null ? ((String) maybeImg.url) : null);

                    final Pair p6 = new Pair("thumbnail", (maybeUrl != null ? maybeUrl : ""));

                    element = MapsKt.mapOf(p1, p2, p3, p4, p5, p6);
                }

                if (element != null) dst.add(element);
            }

            result = (List<Map<String, Object>>) CollectionsKt.toList((Iterable) dst);
        } catch (NoSuchMethodError e) {
            e.getMessage();
            result = Collections.EMPTY_LIST;
        } catch (Exception e) {
            e.getMessage();
            result = Collections.EMPTY_LIST;
        }

        return result;
    }

    /**
     * Builds the search URL with an empty filter list and tags every first-page item as video,
     * playlist or other. Playlists have no duration or views and repeat their url under
     * playlistId. Other items get -1 for duration and views and empty uploader and thumbnail. As
     * in searchVideos, only errors from reading the page are caught.
     */
    public static List searchAll(String str) {
        Integer minusOne = -1;

        Service svc = service;
        svc.getClass(); // null check semantics like compiler inserted

        final String initialPageUrl = svc.getUrl(str, Collections.EMPTY_LIST);

        // The same URL goes into both of the first two request slots, next to the raw query and an
        // unmodifiable empty list.
        final SearchRequest req = new SearchRequest(
                initialPageUrl,
                initialPageUrl,
                str,
                Collections.unmodifiableList(Collections.EMPTY_LIST)
        );

        Extraction extr = extractor.createSearch(req);
        extr.fetchPage();
        try {
            final Iterable items = extr.getInitialPage().items;

            final ArrayList<Map<String, Object>> acc = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));

            for (MediaItemBase element : (Iterable<MediaItemBase>) items) {
                if (element instanceof YoutubeVideoItem) {
                    // Thumbnail rule: the first image's url, or an empty string when the list is
                    // empty; for example, no images gives a thumbnail of "".
                    final Image videoImage = (Image) CollectionsKt.firstOrNull(((YoutubeVideoItem) element).thumbnails);
                    final String videoThumb = (videoImage != null ? ((String) videoImage.url) : null);
                    Map e = MapsKt.mapOf(
                            new Pair("type", "video"),
                            new Pair("title", ((YoutubeVideoItem) element).name),
                            new Pair("uri", ((YoutubeVideoItem) element).url),
                            new Pair("duration", ((YoutubeVideoItem) element).duration),
                            new Pair("views", ((YoutubeVideoItem) element).viewCount),
                            new Pair("uploader", ((YoutubeVideoItem) element).uploaderName),
                            new Pair("thumbnail", (videoThumb != null ? videoThumb : ""))
                    );
                    acc.add(e);
                } else if (element instanceof PlaylistInfoItem) {
                    final Image playlistImage = (Image) CollectionsKt.firstOrNull(((PlaylistInfoItem) element).thumbnails);
                    final String playlistThumb = (playlistImage != null ? ((String) playlistImage.url) : null);
                    // A null playlist uploader becomes an empty string, while a video's uploader
                    // value is passed on unchanged.
                    Map e = MapsKt.mapOf(
                            new Pair("type", "playlist"),
                            new Pair("title", ((PlaylistInfoItem) element).name),
                            new Pair("uri", ((PlaylistInfoItem) element).url),
                            new Pair("uploader", (((PlaylistInfoItem) element).uploaderName != null ? ((PlaylistInfoItem) element).uploaderName : "")),
                            new Pair("thumbnail", (playlistThumb != null ? playlistThumb : "")),
                            new Pair("playlistId", ((PlaylistInfoItem) element).url)
                    );
                    acc.add(e);
                } else {
                    Map e = MapsKt.mapOf(
                            new Pair("type", "other"),
                            new Pair("title", element.name),
                            new Pair("uri", element.url),
                            new Pair("duration", minusOne),
                            new Pair("views", minusOne),
                            new Pair("uploader", ""),
                            new Pair("thumbnail", "")
                    );
                    acc.add(e);
                }
            }

            // Unlike searchVideos, this returns the ArrayList itself rather than a read-only copy.
            return acc;
        } catch (ExtractionException e) {
            e.getMessage();
            return Collections.EMPTY_LIST;
        }
    }

    /** The videos of the playlist page at uri, as maps with the keys searchVideos gives. */
    public static List fetchPlaylistItems(String uri) throws ExtractionException {
        // Unlike the other methods, failures are not caught here; an ExtractionException reaches
        // the caller, as the signature declares.
        Extraction extr = extractor.pageAt(uri);
        extr.fetchPage();
        final ArrayList<Map<String, Object>> out = new ArrayList<>();
        for (YoutubeVideoItem item : (Iterable<YoutubeVideoItem>) extr.getInitialPage().items) {
            // The thumbnail is the first image's url, or an empty string when there are no images,
            // matching the other methods.
            final Image image = (Image) CollectionsKt.firstOrNull(item.thumbnails);
            out.add(MapsKt.mapOf(new Pair("title", item.name), new Pair("uri", item.url),
                    new Pair("duration", item.duration), new Pair("views", item.viewCount),
                    new Pair("uploader", item.uploaderName), new Pair("thumbnail", image != null ? image.url : "")));
        }
        return out;
    }
}

/*
 * Runs a search as a Kotlin suspend lambda with two modes chosen by kind. Mode 0 queries the
 * shared extractor client and search service held in SearchHelper, and turns each video hit into a
 * MediaItemData. Mode 1 returns the result of YouTubeSearch.getVideoDetails for the query. The
 * coroutine machinery calls invoke, which builds a fresh instance through create and runs
 * invokeSuspend once. In mode 0 data flows from the query to a SearchRequest, to the first result
 * page, to a list of SearchResult, and then to the returned MediaItemData list. Any failure gives
 * an empty list.
 */
package app.playback;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.search.YouTubeSearch;
import app.errors.ExtractionException;
import app.query.Service;
import app.request.SearchRequest;
import app.stream.Extraction;
import app.stream.Page;
import app.stream.YoutubeVideoItem;
import app.tint.Extractor;
import data.model.Image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SearchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * 0 selects the extractor search and any other value the video-details lookup. create maps
     * every nonzero kind to 1.
     */
    public final int kind;
    public final String query;

    public SearchCoroutine(String query, Continuation completion, int type) {
        // Arity 2 matches Function2: the receiver scope and the continuation.
        super(2, completion);
        this.kind = type;
        this.query = query;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (kind) {
            case 0:
                return new SearchCoroutine(query, completion, 0);
            default:
                return new SearchCoroutine(query, completion, 1);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object receiver, Object continuation) {
        switch (kind) {
            case 0:
                CoroutineScope scope = (CoroutineScope) receiver;
                Continuation completion = (Continuation) continuation;
                // create copies query and mode into a new instance bound to the caller's
                // continuation, so each run gets its own coroutine object.
                return ((SearchCoroutine) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                CoroutineScope scope2 = (CoroutineScope) receiver;
                Continuation completion2 = (Continuation) continuation;
                return ((SearchCoroutine) create(scope2, completion2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object previousResult) {
        switch (kind) {
            case 0:
                // Starts empty, so both failure paths and an empty page yield an empty result. The
                // same empty list also serves as the filter list passed into the request.
                List valuesResult = Collections.EMPTY_LIST;
                // Rethrows if the coroutine was resumed with a failure result. Neither branch has
                // a suspension point, so this only sees the start value.
                ResultKt.throwOnFailure(previousResult);
                SearchHelper.client.getClass();
                try {
                    // makes the checked exception caught below legal for this block
                    if (false) {
                        throw (ExtractionException) null;
                    }
                    SearchHelper.client.getClass();
                    // The string returned by the service fills both of the first two SearchRequest
                    // arguments.
                    String locale = SearchHelper.searchService.getUrl(this.query, valuesResult);
                    List readOnlyList = Collections.unmodifiableList(valuesResult);
                    SearchRequest items = new SearchRequest(locale, locale, this.query, readOnlyList);
                    Extraction searchResult = SearchHelper.client.createSearch(items);
                    // The page is fetched before the initial page is read. Only that first page is
                    // used, and this code requests no further pages.
                    searchResult.fetchPage();
                    Page values = searchResult.getInitialPage();
                    Iterator it = values.items.iterator();
                    ArrayList mediaItems = new ArrayList();
                    while (it.hasNext()) {
                        Object next = it.next();
                        // Only video entries are kept; other result kinds from the extractor
                        // are dropped.
                        if (next instanceof YoutubeVideoItem) {
                            mediaItems.add(next);
                        }
                    }
                    // Capacity hint: the size of a Collection, or 10 otherwise. Here it is always
                    // the size of the filtered list.
                    int mediaType = CollectionsKt.collectionSizeOrDefault(mediaItems, 10);
                    ArrayList newList = new ArrayList(mediaType);
                    Iterator it2 = mediaItems.iterator();
                    while (it2.hasNext()) {
                        YoutubeVideoItem instruction = (YoutubeVideoItem) it2.next();
                        Extractor client = SearchHelper.client;
                        String link = instruction.url;
                        link.getClass();
                        // Stores the bare video id, e.g. a url ending in watch?v=abc&t=5 yields
                        // abc. A url with no recognized pattern is kept whole.
                        String cleanUrl = SearchHelper.normalizeVideoUrl(link);
                        String title = instruction.name;
                        title.getClass();
                        String tempStr = instruction.uploaderName;
                        // A missing uploader becomes an empty artist string.
                        String result = tempStr == null ? "" : tempStr;
                        List iterable = instruction.thumbnails;
                        iterable.getClass();
                        // Only the first thumbnail is used. An empty list or a null url gives an
                        // empty string, so the later Uri.parse never gets null.
                        Image image = (Image) CollectionsKt.firstOrNull(iterable);
                        String url = image != null ? image.url : null;
                        if (url == null) {
                            url = "";
                        }
                        long longInstruction = instruction.duration;
                        newList.add(new SearchResult(cleanUrl, title, result, url, longInstruction));
                    }
                    int i = newList.size();
                    valuesResult = newList;
                } catch (ExtractionException ignored) {
                    // falls through with the empty list
                } catch (Exception e) {
                    // Other errors are only logged. Each exception can only occur before the
                    // assignment to valuesResult, so it stays empty and a partial list is never
                    // returned.
                    Log.e("AutoSearchHelper", "Search error: " + e.getMessage());
                }
                int capacity = CollectionsKt.collectionSizeOrDefault(valuesResult, 10);
                ArrayList newList2 = new ArrayList(capacity);
                Iterator it3 = valuesResult.iterator();
                while (it3.hasNext()) {
                    // Each SearchResult becomes one playable item. The id, title, artist and
                    // thumbnail go into both the description and the metadata, so browsers and
                    // players see the same values.
                    SearchResult searchResult = (SearchResult) it3.next();
                    String videoId = searchResult.videoId;
                    String title = searchResult.title;
                    String artist = searchResult.artist;
                    // The media URI is the watch URL built from the id.
                    String watchUrl = "https://www.youtube.com/watch?v=".concat(videoId);
                    String thumbnailUrl = searchResult.thumbnail;
                    Uri uri = Uri.parse(thumbnailUrl);
                    MediaDescriptionCompat descriptionCompat = new MediaDescriptionCompat.Builder().setMediaId(videoId).setTitle(title).setSubtitle(artist).setIconUri(uri).build();
                    // Flag 2 is MediaItem.FLAG_PLAYABLE, so each hit is listed as playable rather
                    // than browsable.
                    MediaBrowserCompat.MediaItem mediaItems2 = new MediaBrowserCompat.MediaItem(descriptionCompat, 2);
                    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                    // These keys are the string values of the MediaMetadataCompat METADATA_KEY
                    // constants.
                    builder.putString("android.media.metadata.MEDIA_ID", videoId);
                    builder.putString("android.media.metadata.TITLE", title);
                    builder.putString("android.media.metadata.ARTIST", artist);
                    builder.putString("android.media.metadata.MEDIA_URI", watchUrl);
                    builder.putString("android.media.metadata.ALBUM_ART_URI", thumbnailUrl);
                    MediaMetadataCompat metadata = builder.build();
                    newList2.add(new MediaItemData(mediaItems2, metadata));
                }
                // Returned without suspending, so this list is the coroutine's result.
                return newList2;
            default:
                ResultKt.throwOnFailure(previousResult);
                // Passes query unchanged to getVideoDetails and returns whatever it produces.
                return YouTubeSearch.getVideoDetails(this.query);
        }
    }
}

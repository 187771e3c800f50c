/*
 * Maps one input object to one output according to a fixed mode, so a single Function class serves
 * many stream and lookup steps. Modes pull fields out of JSON wrappers, cast inputs, read HTML
 * elements, split and decode key=value strings, build locale keys, call Rhino typed-array helpers
 * and turn a PlaybackSource into a built media source. Several modes ignore their input and return
 * a new empty map. Any mode outside 0 to 28 casts the input to JsonObjectWrapper.
 */
package app.transform;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;
import org.mozilla.javascript.typedarrays.NativeDataView;

import data.model.MimeTypes;
import localization.LocaleKey;
import playback.PlaybackSource;
import stream.MediaSourceBuilder;
import stream.StreamBuilder;

public final class ResponseMapper implements Function {

    // Selects which mapping apply performs.
    public final int mode;

    /**
     * The settings argument is never read, so instances built this way always run mode 0.
     */
    public ResponseMapper(Settings2 settings) {
        this.mode = 0;
    }

    @Override
    public Object apply(Object t) {
        switch (this.mode) {
            case 0:
                // Missing content yields null, through the default passed to getString.
                return ((json.JsonObjectWrapper) t).getObject("text").getString("content", null);
            case 1:
                return ((json.JsonObjectWrapper) t).getObject("thumbnailOverlayBadgeViewModel").getArray("thumbnailBadges").toObjectList();
            case 2:
                return ((json.JsonObjectWrapper) t).getObject("listItemViewModel");
            case 3:
                return json.JsonArrayWrapper.class.cast(t);
            case 4:
                // Returns the first element only when it is a String, so [5, "x"] gives null.
                return (((json.JsonArrayWrapper) t).get(0) instanceof String) ? (String) ((json.JsonArrayWrapper) t).get(0) : null;
            case 5:
                // Modes 5, 8 and 9 ignore t and return a new empty map on every call.
                return new HashMap();
            case 6:
                return ((html.HtmlElement) t).text();
            case 7:
                return ((html.HtmlNode) t).outerHtml();
            case 8:
                return new WeakHashMap();
            case 9:
                return new LinkedHashMap();
            case 10:
                return String.class.cast(t);
            case 11:
                // Modes 11 to 13 work together on a key=value pair: "q=a%20b" splits into ["q",
                // "a%20b"], mode 12 then takes "q" and mode 13 decodes "a b". Input with no "="
                // gives a one-element array, on which mode 13 throws
                // ArrayIndexOutOfBoundsException. Extra "=" signs add elements that mode 13 never
                // reads.
                return ((String) t).split("=");
            case 12:
                return ((String[]) t)[0];
            case 13:
                // Loads UrlHelper before decoding.
                Pattern pattern = parsing.UrlHelper.PATTERN;
                return URLDecoder.decode(((String[]) t)[1], StandardCharsets.UTF_8);
            case 14:
                return Pattern.compile((String) t);
            case 15:
                String language = ((Locale) t).getLanguage();
                String country = ((Locale) t).getCountry();
                return new LocaleKey(language, country);
            case 16:
                return (ChronoUnit) ((Map.Entry) t).getKey();
            case 17:
                // Modes 17 to 20 pass the Scriptable straight to static NativeArrayBuffer and
                // NativeDataView methods and return their result.
                return NativeArrayBuffer.n((Scriptable) t);
            case 18:
                return NativeDataView.C((Scriptable) t);
            case 19:
                return NativeDataView.r((Scriptable) t);
            case 20:
                return NativeDataView.o((Scriptable) t);
            case 21:
                return ((html.HtmlElement) t).attr("src");
            case 22:
                // Matches elements by the literal tag name "tag".
                return ((html.HtmlElement) t).getElementsByTag("tag").stream();
            case 23:
                return new traversal.ElementIterator((html.HtmlElement) t);
            case 24:
                return (json.JsonObjectWrapper) json.JsonObjectWrapper.class.cast(t);
            case 25:
                return ((json.JsonObjectWrapper) t).getObject("urls");
            case 26:
                // The delivery method starts at 1 and switches to 3 for the "hls" protocol. Only
                // non-hls sources get a mediaFormat from MimeTypes.forName. A null protocol also
                // takes that branch, because equals is called on the literal.
                json.JsonObjectWrapper src = ((PlaybackSource) t).details;
                json.JsonArrayWrapper videoSize = src.getArray("videoSize");
                MediaSourceBuilder sb = new MediaSourceBuilder();
                sb.deliveryMethod = 1;

                json.JsonObjectWrapper options = ((PlaybackSource) t).options;
                // A missing tech falls back to a single space, and a missing url falls back to
                // null.
                String type = options.getString("tech", " ");
                String url = options.getString("url", null);

                sb.id = type;
                sb.content = url;
                sb.isUrl = true;
                sb.videoOnly = Boolean.FALSE;
                Object first = videoSize.get(0);
                // Non-numeric sizes count as 0: [1280, 720] gives "1280x720" and ["auto", 720]
                // gives "0x720".
                int width = first instanceof Number ? ((Number) first).intValue() : 0;
                Object second = videoSize.get(1);
                sb.resolution = width + "x" + (second instanceof Number ? ((Number) second).intValue() : 0);

                String protocol = ((PlaybackSource) t).protocol;
                if ("hls".equals(protocol)) {
                    sb.deliveryMethod = 3;
                } else {
                    sb.mediaFormat = MimeTypes.forName(protocol);
                }
                return sb.build();
            case 27:
                // Handles id, content and protocol the same way as mode 26, but sets bitrate to
                // -1, sets no resolution, and sets a delivery method only for hls.
                StreamBuilder sb2 = new StreamBuilder();
                json.JsonObjectWrapper options2 = ((PlaybackSource) t).options;
                String type2 = options2.getString("tech", " ");
                String url2 = options2.getString("url", null);
                sb2.id = type2;
                sb2.content = url2;
                sb2.isUrl = true;
                sb2.bitrate = -1;
                String protocol2 = ((PlaybackSource) t).protocol;
                if ("hls".equals(protocol2)) {
                    sb2.deliveryMethod = 3;
                } else {
                    sb2.mediaFormat = MimeTypes.forName(protocol2);
                }
                return sb2.build();
            case 28:
                json.JsonObjectWrapper sources = (json.JsonObjectWrapper) t;
                // Returns a lazy stream, so the ValueFilter and ElementMapper run only when a
                // terminal operation consumes it. The mapper is built with the whole sources
                // object, not just the url entries.
                return sources.getObject("urls").entrySet().stream()
                        .filter(new playback.ValueFilter(1))
                        .map(new html.ElementMapper(sources, 2));
            default:
                return json.JsonObjectWrapper.class.cast(t);
        }
    }

    public ResponseMapper(int mode) {
        this.mode = mode;
    }
}

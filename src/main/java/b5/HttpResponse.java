/*
 * The fields are set once in the constructor. The header map and its lists are kept as they were
 * passed in, not copied.
 */
package b5;

import java.util.List;
import java.util.Map;

/** A downloaded response: status, headers by lowercase name, the whole body and the final URL. */
public final class HttpResponse {
    public final int code;
    public final String message;
    public final Map<String, List<String>> headers;
    public final String body;
    public final String url;

    public HttpResponse(int code, String message, Map<String, List<String>> headers, String body, String url) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
        this.url = url;
    }
}

/*
 * Immutable holder of one HTTP request's method, URL, headers and body, set once in the
 * constructor and read through getters.
 */
package km;

import java.util.List;
import java.util.Map;

/** One HTTP request for the downloader: method, URL, headers and an optional body. */
public final class ListTypeToken {
    private final String httpMethod;
    private final String url;
    private final Map<String, List<String>> headers;
    private final byte[] dataToSend;

    /**
     * The headers map and body array are kept as given, not copied, so later changes by the caller
     * show through the getters.
     */
    public ListTypeToken(String httpMethod, String url, Map<String, List<String>> headers, byte[] dataToSend) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.headers = headers;
        this.dataToSend = dataToSend;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public byte[] getDataToSend() {
        return dataToSend;
    }
}

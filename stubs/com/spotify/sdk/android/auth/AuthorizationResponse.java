/* Stand-in for the Spotify auth library's AuthorizationResponse (com.spotify.android:auth is not served). */
package com.spotify.sdk.android.auth;

public class AuthorizationResponse {
    private final Type type;
    private final String accessToken;

    /**
     * Spotify's library also has CODE, ERROR and UNKNOWN types.
     */
    public enum Type { TOKEN, EMPTY }

    AuthorizationResponse(Type type) {
        this(type, null);
    }

    AuthorizationResponse(Type type, String accessToken) {
        this.type = type;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Type getType() {
        return type;
    }
}

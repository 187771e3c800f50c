/* Stand-in for the older Spotify auth library's AuthenticationResponse (com.spotify.android:auth is not served). */
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {
    private final String accessToken;

    public enum Type { TOKEN, ERROR, EMPTY }

    AuthenticationResponse(String accessToken) {
        this.accessToken = accessToken;
    }

    public Type getType() {
        return accessToken == null ? Type.EMPTY : Type.TOKEN;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Always null, unlike Spotify's, which names the failure.
     */
    public String getError() {
        return null;
    }
}

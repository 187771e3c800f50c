/* Stand-in for the Spotify auth library's AuthorizationResponse (com.spotify.android:auth is not served). */
package com.spotify.sdk.android.auth;

public class AuthorizationResponse {
    private final Type type;

    public enum Type { TOKEN, EMPTY }

    AuthorizationResponse(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}

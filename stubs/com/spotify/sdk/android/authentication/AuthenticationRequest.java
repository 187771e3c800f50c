/* Stand-in for the older Spotify auth library's AuthenticationRequest (com.spotify.android:auth is not served). */
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {
    final String[] scopes;

    AuthenticationRequest(String[] scopes) {
        this.scopes = scopes;
    }

    public static class Builder {
        private String[] scopes;

        /**
         * Ignores client id, response type and redirect URI; Spotify's library sends them.
         */
        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
        }

        public Builder setShowDialog(boolean showDialog) {
            return this;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(scopes);
        }
    }
}

/* Stand-in for the Spotify auth library's AuthorizationRequest (com.spotify.android:auth is not served). */
package com.spotify.sdk.android.auth;

public class AuthorizationRequest {
    final String[] scopes;

    AuthorizationRequest(String[] scopes) {
        this.scopes = scopes;
    }

    public static class Builder {
        private String[] scopes;

        /**
         * Ignores client id, response type and redirect URI; Spotify's library sends them.
         */
        public Builder(String clientId, AuthorizationResponse.Type responseType, String redirectUri) {
        }

        public Builder setShowDialog(boolean showDialog) {
            return this;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(scopes);
        }
    }
}

/* Stand-in for the Spotify auth library's AuthorizationClient (com.spotify.android:auth is not served). */
package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;

public final class AuthorizationClient {
    private AuthorizationClient() {
    }

    public static Intent createLoginActivityIntent(Activity contextActivity, AuthorizationRequest request) {
        return new Intent(contextActivity, LoginActivity.class).putExtra(LoginActivity.EXTRA_SCOPES, request.scopes);
    }

    public static AuthorizationResponse getResponse(int resultCode, Intent intent) {
        String token = resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra(LoginActivity.EXTRA_TOKEN) : null;
        // Yields only TOKEN or EMPTY, whereas the real Spotify client can also return CODE and
        // ERROR responses.
        return new AuthorizationResponse(token == null ? AuthorizationResponse.Type.EMPTY : AuthorizationResponse.Type.TOKEN, token);
    }
}

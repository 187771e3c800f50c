/*
 * Stand-in for the older Spotify auth library's AuthenticationClient (com.spotify.android:auth is
 * not served): opens the stand-in login screen and reads its token.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

import com.spotify.sdk.android.auth.LoginActivity;

public final class AuthenticationClient {
    private AuthenticationClient() {
    }

    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthenticationRequest request) {
        contextActivity.startActivityForResult(new Intent(contextActivity, LoginActivity.class).putExtra(LoginActivity.EXTRA_SCOPES, request.scopes), requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        String token = resultCode == Activity.RESULT_OK && intent != null ? intent.getStringExtra(LoginActivity.EXTRA_TOKEN) : null;
        return new AuthenticationResponse(token);
    }
}

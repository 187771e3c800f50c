/*
 * Stand-in for the Spotify auth library's login screen (com.spotify.android:auth is not served):
 * asks for a Spotify user and returns the text entered as the access token.
 */
package com.spotify.sdk.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_TOKEN = "access_token";
    /** The auth client that delivers this screen's response (set by the client). */
    public app.auth.ui.AuthTabsBinder authClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        String[] scopes = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        title.setText("Log in to Spotify" + (scopes == null ? "" : " for " + String.join(", ", scopes)));
        EditText user = new EditText(this);
        user.setHint("Spotify user");
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> {
            String token = user.getText().toString().trim();
            if (token.isEmpty()) {
                user.setError("Enter a Spotify user");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
            finish();
        });
        layout.addView(title);
        layout.addView(user);
        layout.addView(logIn);
        setContentView(layout);
    }
}

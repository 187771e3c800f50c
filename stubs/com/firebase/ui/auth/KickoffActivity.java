/*
 * Stand-in for FirebaseUI's sign-in screens (firebase-ui-auth needs firebase-auth, which is not
 * served): asks for a name and an email, and signs the stand-in FirebaseAuth in as a local user
 * whose uid is made from the email.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class KickoffActivity extends Activity {
    static final String EXTRA_PROVIDERS = "providers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in (" + TextUtils.join(", ", getIntent().getStringArrayListExtra(EXTRA_PROVIDERS)) + ")");
        EditText name = new EditText(this);
        name.setHint("Name");
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (!address.contains("@")) {
                email.setError("Enter an email address");
                return;
            }
            // Derived from the address by a name-based UUID, so one email always gives one uid,
            // unlike Firebase Auth, whose server assigns uids.
            String uid = UUID.nameUUIDFromBytes(address.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
            String displayName = name.getText().toString().trim();
            // Signs in with no password or server check, unlike Firebase Auth.
            FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, displayName.isEmpty() ? null : displayName, address));
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(title);
        layout.addView(name);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}

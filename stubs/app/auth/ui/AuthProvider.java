/* Stand-in for FirebaseUI's AuthUI under the name the decompiled sign-in files use: its provider sets. */
package app.auth.ui;

import com.firebase.ui.auth.AuthUI;

import java.util.Set;

public final class AuthProvider {
    public static final Set<String> SOCIAL_PROVIDERS = AuthUI.SOCIAL_PROVIDERS;
}

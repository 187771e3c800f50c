/*
 * Stand-in for FirebaseUI's AuthUI (its firebase-ui-auth artifact is served but needs firebase-auth,
 * which is not): the sign-in intent opens the stand-in KickoffActivity; sign-out signs the stand-in
 * FirebaseAuth out.
 */
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuthUI {
    /** The providers that sign in through another app or site. */
    public static final Set<String> SOCIAL_PROVIDERS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("google.com", "facebook.com", "twitter.com", "github.com")));

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static final class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public static final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            idpConfigs.forEach(c -> providers.add(c.providerId));
            return this;
        }

        /**
         * Ignored in this stub, while FirebaseUI shows these links on its sign-in screen.
         */
        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            return this;
        }

        /**
         * Theme and logo are ignored here, while FirebaseUI applies them to its screens.
         */
        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public Intent build() {
            return new Intent(ActivityThread.currentApplication(), KickoffActivity.class)
                    .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, providers);
        }
    }
}

// Stand-in for FirebaseUI Auth's AuthUI: builds the Intent that opens the stand-in sign-in screen
// (SignInActivity), which signs a person in with FirebaseAuth and finishes with RESULT_OK.
package com.firebase.ui.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import java.util.List;

public final class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public final class SignInIntentBuilder {
        private int theme;
        private int logo;
        private String termsUrl;
        private String privacyPolicyUrl;

        private SignInIntentBuilder() {
        }

        /** There is no credential store here: nothing is saved or offered. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        /** Only e-mail sign-in works without Google's servers, so the screen offers that one. */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            this.termsUrl = tosUrl;
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Intent build() {
            Context context = ActivityThread.currentApplication();
            return new Intent(context, SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_THEME, theme)
                    .putExtra(SignInActivity.EXTRA_LOGO, logo)
                    .putExtra(SignInActivity.EXTRA_TERMS_URL, termsUrl)
                    .putExtra(SignInActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl);
        }
    }

    /** A sign-in method asked for (see setAvailableProviders). */
    public static final class IdpConfig {
        /**
         * Every builder here gives the same empty config that names no provider, unlike
         * FirebaseUI, where each IdpConfig carries its provider's id.
         */
        private IdpConfig() {
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}

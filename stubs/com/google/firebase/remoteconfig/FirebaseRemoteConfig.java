// Stand-in for Firebase Remote Config: each value is the setting of the same name on this machine,
// a Java system property or else an environment variable (e.g. server_url); "" when unset, so the
// caller's own default applies.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** The settings are read where they live, so there is nothing to fetch or cache. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Values are read live by getString, so they are always the activated ones. */
    public boolean activateFetched() {
        // Always true here, unlike Firebase, which returns false when no newer fetched config was
        // waiting to be activated.
        return true;
    }

    public String getString(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            value = System.getenv(key);
        }
        return value == null ? "" : value;
    }
}

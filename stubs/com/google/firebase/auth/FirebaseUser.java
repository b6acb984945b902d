// Stand-in for Firebase Authentication's FirebaseUser: one e-mail ("password" provider) account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String uid;
    private final FirebaseUserMetadata metadata;
    private final List<UserInfo> providerData;
    private volatile String displayName;

    FirebaseUser(String email, long createdAt) {
        // The same address always gives the same uid.
        uid = UUID.nameUUIDFromBytes(("uid:" + email).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
        metadata = new FirebaseUserMetadata(createdAt);
        providerData = Collections.unmodifiableList(Arrays.<UserInfo>asList(
                new ProviderEntry("firebase", uid),
                new ProviderEntry("password", email)));
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    void setDisplayName(String name) {
        displayName = name;
    }

    /** The "firebase" entry first, then the "password" entry whose uid is the e-mail address. */
    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** Every call hands out a freshly made random token. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored and every call makes a new random string, unlike Firebase, which
        // returns a signed JWT and reuses the cached one unless it has expired or forceRefresh is
        // true.
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Tasks.forResult(new GetTokenResult(
                Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)));
    }

    private static final class ProviderEntry implements UserInfo {
        private final String providerId;
        private final String uid;

        ProviderEntry(String providerId, String uid) {
            this.providerId = providerId;
            this.uid = uid;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }
    }
}

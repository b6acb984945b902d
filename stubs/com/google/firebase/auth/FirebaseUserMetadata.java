// Stand-in for Firebase Authentication's FirebaseUserMetadata: account creation and last sign-in
// times, in milliseconds. Both are equal right after the first sign-in.
package com.google.firebase.auth;

public class FirebaseUserMetadata {

    private final long creationTimestamp;
    private volatile long lastSignInTimestamp;

    FirebaseUserMetadata(long createdAt) {
        creationTimestamp = createdAt;
        lastSignInTimestamp = createdAt;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }

    void signedInAgain(long now) {
        // A later sign-in is always later, even within the same millisecond.
        lastSignInTimestamp = Math.max(now, lastSignInTimestamp + 1);
    }
}

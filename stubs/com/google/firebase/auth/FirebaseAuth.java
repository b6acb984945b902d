// Stand-in for Firebase Authentication's FirebaseAuth: the signed-in person of this process.
// People are kept in memory (one record per e-mail address, for the life of the process); the
// stand-in sign-in screen (com.firebase.ui.auth.SignInActivity) signs them in through signIn.
package com.google.firebase.auth;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> USERS_BY_EMAIL = new ConcurrentHashMap<>();

    /**
     * This is lost with the process, so nobody is signed in after a restart, whereas Firebase
     * keeps the signed-in user on the device across restarts.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in person, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Makes the person with this e-mail the current user: the first sign-in of an address creates
     * the account (its uid follows from the address), every sign-in stamps the last-sign-in time.
     * A non-blank name becomes the display name.
     */
    public synchronized FirebaseUser signIn(String name, String email) {
        String address = email.trim().toLowerCase(Locale.ROOT);
        if (address.isEmpty()) {
            throw new IllegalArgumentException("An e-mail address is needed to sign in");
        }
        FirebaseUser user = USERS_BY_EMAIL.get(address);
        long now = System.currentTimeMillis();
        if (user == null) {
            user = new FirebaseUser(address, now);
            USERS_BY_EMAIL.put(address, user);
        } else {
            user.getMetadata().signedInAgain(now);
        }
        if (name != null && !name.trim().isEmpty()) {
            user.setDisplayName(name.trim());
        }
        currentUser = user;
        return user;
    }
}

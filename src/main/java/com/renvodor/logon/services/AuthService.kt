/*
 * Wraps Firebase Authentication for the logon screens: the shared AuthUtils instance in the
 * companion reports who is signed in and which social provider they used, and signs them out.
 * Token refresh is asynchronous: fetchIdToken asks Firebase for a fresh ID token and hands the
 * task to AuthTokenTaskListener, which later reads the current user back through authOf before
 * calling the caller's callback.
 */
package com.renvodor.logon.services

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.renvodor.base.App
import com.renvodor.base.services.ConnectivityChecker

class AuthService {

    companion object {

        /**
         * Single shared AuthUtils; currentUser, isLoggedIn and the token listener all read through
         * this instance.
         */
        val helper = AuthUtils()

        fun logOut() = helper.signOut()
    }

    class AuthUtils {
        companion object {
            // Lets the token listener reach the private auth instance
            internal fun authOf(authService: AuthUtils): FirebaseAuth? =
                authService.authInstance
        }


        fun signOut() {
            FirebaseAuth.getInstance().signOut()
        }

        /**
         * Resolved on every access rather than cached; getInstance returns the default app's auth
         * object.
         */
        private val authInstance: FirebaseAuth?
            private get() = FirebaseAuth.getInstance()


        val currentUser: FirebaseUser?
            get() {
                // Reads through the shared helper, not this instance; both resolve to the same
                // FirebaseAuth.
                val auth = helper.authInstance
                return auth?.currentUser
            }

        fun isLoggedIn(): Boolean {
            val currentUser = helper.currentUser
            return currentUser != null
        }

        /**
         * get current logged user social provider UID
         */
        fun getProviderUid(user: FirebaseUser): String {
            // Skips the "firebase" entry in providerData and returns the first other profile, such
            // as a Google sign-in; returns "" when only the firebase entry exists.
            for (profile in user.providerData) {
                if (profile.providerId != "firebase") return profile.uid
            }
            return ""
        }

        fun getProviderId(user: FirebaseUser): String {
            for (profile in user.providerData) {
                if (profile.providerId != "firebase") return profile.providerId
            }
            return ""
        }

        fun fetchIdToken(func: (String, FirebaseUser) -> Unit) {
            // When offline it returns without calling func, so the caller gets no callback at all
            // rather than an error.
            if (ConnectivityChecker.isNetworkAvailable(App.INSTANCE).not()) {
                return
            }
            val currentUser = authInstance?.currentUser
            // Passing true forces a network refresh even when a cached token is still valid; with
            // no signed-in user nothing is requested and func is never called.
            currentUser
                ?.getIdToken(true)
                ?.addOnCompleteListener(AuthTokenTaskListener(func))
        }
    }
}

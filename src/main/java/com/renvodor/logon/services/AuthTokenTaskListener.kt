/*
 * Completion listener for an ID-token request: on the main thread it takes the token from the
 * finished task and passes it, together with the signed-in user, to the stored callback.
 */
package com.renvodor.logon.services

import app.common.SafeRunner
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult

class AuthTokenTaskListener(private val callback: (String, FirebaseUser) -> Unit) :
    OnCompleteListener<GetTokenResult> {
    override fun onComplete(task: Task<GetTokenResult>) {
        SafeRunner.runOnMainThread {
            // The callback runs only when a token is present, and the user is read at completion
            // time, not when the request was made.
            task.result?.token?.let { token ->
                val user = AuthService.AuthUtils.authOf(AuthService.helper)!!.currentUser!!
                callback(token, user)
            }
        }
    }

}

/*
 * When the location settings check fails with a resolvable error, opens the system resolution
 * dialog with request code 102; other exceptions are ignored.
 */
package com.renvodor.logon.activities

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnFailureListener

internal class ResolutionFailureListener(private val activity: SplashScreenActivity) : OnFailureListener {
    override fun onFailure(e: Exception) {
        val exception: ResolvableApiException = e as? ResolvableApiException ?: return
        exception.startResolutionForResult(activity, 102)
    }
}

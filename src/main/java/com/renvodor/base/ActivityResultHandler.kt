/*
 * Declares how to launch an Intent for a result under a request code and register a callback for
 * that code.
 */
package com.renvodor.base

import android.content.Intent

interface ActivityResultHandler {
    fun launchIntentForResult(intent: Intent, requestCode: Int)

    fun registerResultCallback(requestCode: Int, callback: (Int, Int, Intent?) -> Unit)
}

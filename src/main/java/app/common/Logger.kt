/*
 * Writes info-level log lines under one fixed tag, prefixed with an arrow.
 */
package app.common

import android.util.Log

class Logger {
    companion object {
        fun log(msg: String) {
            Log.i("logger.print reported", "--->>> $msg")
        }
    }
}

/*
 * Reports whether the active network is connected, using the system ConnectivityManager.
 */
package com.renvodor.base.services

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityChecker {
    companion object {
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // A missing or differently typed service yields false instead of throwing.
            return if (connectivityManager is ConnectivityManager) {
                val networkInfo = connectivityManager.activeNetworkInfo
                // With no active network the result is null, which maps to false.
                networkInfo?.isConnected ?: false
            } else {
                false
            }
        }
    }
}

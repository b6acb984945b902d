// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that turns the push
// host's intents into calls: a MESSAGING_EVENT intent (RemoteMessage.toIntent()) into
// onMessageReceived, a NEW_TOKEN intent (extra "token") into onNewToken. Each intent is handled
// at once, on the thread that starts the service, and the service then stops itself.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // These callbacks run synchronously inside onStartCommand, unlike Firebase, which calls
        // onMessageReceived and onNewToken on a background thread.
        when (intent?.action) {
            ACTION_MESSAGING_EVENT -> onMessageReceived(RemoteMessage.fromIntent(intent))
            ACTION_NEW_TOKEN -> intent.getStringExtra(EXTRA_TOKEN)?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        const val EXTRA_TOKEN = "token"
    }
}

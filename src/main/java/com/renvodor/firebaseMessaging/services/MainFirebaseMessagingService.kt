/*
 * Receives Firebase Cloud Messaging messages and turns them into app events and system
 * notifications. Each recognised key in the data map holds a JSON string, which Gson parses into a
 * DTO and which is posted on the default EventBus as an event. When a read-receipt key is present,
 * handling stops after that event is posted, so no notification is shown. Otherwise, a
 * notification payload with a non-empty title produces a system notification that opens
 * SplashScreenActivity. A refreshed token is stored through the data access layer only after user
 * info is initialised.
 */
package com.renvodor.firebaseMessaging.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.common.Logger
import app.common.createGson
import app.events.request.RequestGuid
import app.events.request.RequestGuidHolder
import app.messages.model.MessageDtoWrapper
import app.messages.model.MessageReadReceipt
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.renvodor.R
import com.renvodor.api.dtos.MessageDto
import com.renvodor.api.dtos.UserFoundRequestDto
import com.renvodor.base.user.UserInfoHolder
import com.renvodor.common.services.ServiceLocator
import com.renvodor.logon.activities.SplashScreenActivity
import org.greenrobot.eventbus.EventBus

class MainFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Keys looked up in the FCM data map; the value under each key is a JSON string that describes
     * one DTO.
     */
    private val messageKey = "messageDto"
    private val userFoundRequestAnsweredKey = "userFoundRequestAnswered"
    private val userFoundRequestRaisedKey = "userFoundRequestRaised"
    private val messageReadKey = "messageReadEvent"

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d(TAG, "From: ${remoteMessage.from}")

        val messageData = remoteMessage.data

        // Data payloads are posted as events; a read receipt ends the handling.
        if (messageData != null && messageData.isNotEmpty()) {
            // This check runs before the read-receipt check, so a payload that carries both keys
            // still posts the chat message.
            messageData[messageKey]?.let {
                handleMessage(it)

            }
            messageData[messageReadKey]?.let {
                handleMessageRead(it)
                // Returning here skips the user-found keys below and the notification block, so a
                // read receipt never shows a notification.
                return
            }
            messageData[userFoundRequestAnsweredKey]?.let {
                handleUserFoundRequestAnswered(it)
            }
            messageData[userFoundRequestRaisedKey]?.let {
                handleUserFoundRequestRaised(it)
            }
        }


        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
            // A notification is built only for a non-empty title, and a missing body becomes an
            // empty string.
            if (it.title != null) {
                val title = it.title
                if (title != null && title.isNotEmpty()) {
                    if(messageData?.get(messageReadKey) == null){
                        showNotification(it.body.orEmpty(), title)
                    }
                }
            }
        }
    }

    private fun handleUserFoundRequestAnswered(json: String) {

        // Only the guid of the answered request is posted, wrapped as RequestGuid. Raised requests
        // post RequestGuidHolder instead, so subscribers tell the two apart by the event type.
        val answeredRequest = createGson().fromJson<UserFoundRequestDto>(json, UserFoundRequestAnsweredTypeToken().type)

        EventBus.getDefault().post(RequestGuid(answeredRequest.guid))
    }

    private fun handleMessage(json: String) {
        val message = createGson().fromJson<MessageDto>(json, MessageTypeToken().type)
        EventBus.getDefault().post(MessageDtoWrapper(message))
    }

    private fun handleUserFoundRequestRaised(json: String) {

        val raisedRequest = createGson().fromJson<UserFoundRequestDto>(json, UserFoundRequestRaisedTypeToken().type)

        EventBus.getDefault().post(RequestGuidHolder(raisedRequest.guid))
    }

    private fun handleMessageRead(json: String) {

        val readMessage = createGson().fromJson<MessageDto>(json, MessageReadTypeToken().type)

        // A read-receipt payload must carry dateRead, because the !! assertion throws when it is
        // null.
        EventBus.getDefault().post(MessageReadReceipt(
            readMessage.toUserGuid,
            readMessage.guid,
            readMessage.dateRead!!
        ))
    }

    override fun onNewToken(newToken: String) {
        if (newToken != null) {
            // Before user info is initialised, the new token is not stored anywhere by this
            // method.
            if(UserInfoHolder.initialised) {
                // The configurations are loaded to supply the appId that is stored together with
                // the token.
                val configurationsOutcome = ServiceLocator.getServiceProvider().configurationManager.loadConfigurations()
                ServiceLocator.getDataAccessProvider().userDataAccess.updateToken(newToken, configurationsOutcome.value.appId)
            }
        } else {
            Logger.log("newToken is null!")
        }

    }

    private fun showNotification(messageBody: String, messageTitle: String) {
        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once. Request code 0 is shared by
        // every notification.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT)

        // The same channel id must be used by both the builder and the channel created below.
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every notification. Creating a channel with an existing id does not
            // reset the settings the user chose for it.
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // Because the notification id is fixed at 0, each new notification replaces the previous
        // one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }



    companion object {

        private const val TAG = "MyFirebaseMsgService"
    }
}

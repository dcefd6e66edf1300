/*
 * Messaging service that acts as the presenter's view: it attaches on create, detaches on destroy,
 * and forwards new tokens with the device's ANDROID_ID and incoming messages to the presenter. It
 * builds the notifications the presenter asks for. Each one first ensures its channel exists, then
 * opens the given activity with the bundle as extras.
 */
package com.welsalor.freeontour.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.welsalor.freeontour.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

class FirebaseInstanceIdService : FirebaseMessagingService(), FirebaseInstanceIdMvp.View {

    val presenter: FirebaseInstanceIdMvp.Presenter by inject()

    /**
     * Also serves as the channel id, under which createNotificationChannel registers a channel on
     * API 26 and up.
     */
    private val CHANNEL_ID = "Like, reply and favorite"

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        presenter.syncToken(token, androidId)
    }

    override fun onCreate() {
        super.onCreate()
        presenter.onAttach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        presenter.onMessageReceived(remoteMessage)
        super.onMessageReceived(remoteMessage)
    }

    override fun showNotification(title: String, description: String, bundle: Bundle, java: Class<*>) {
        // Runs before every notification, because on API 26 and up a notification posted to an
        // unregistered channel is not shown.
        createNotificationChannel()
        val intent = Intent(this, java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)
        // bundle.hashCode() is both request code and notification id, so separate messages usually
        // get separate pending intents and notifications instead of replacing each other; ONE_SHOT
        // lets the intent fire once.
        val pendingIntent = PendingIntent.getActivity(this, bundle.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle())
                .setContentText(description)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(bundle.hashCode(), builder.build())
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.hint_notifications)
            val description = getString(R.string.hint_notifications)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * A service has no screen to close.
     */
    override fun exit() {
    }

    /**
     * Returns the application context, since this view is a service rather than an activity.
     */
    override fun context(): Context {
        return applicationContext
    }
}

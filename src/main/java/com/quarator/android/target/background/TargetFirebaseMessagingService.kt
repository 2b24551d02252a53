/*
 * Turns incoming push messages that carry a notification payload into a system notification that
 * opens SplashScreenActivity. Optional data keys supply a deep-link URL, a large icon and a big
 * picture. The images are downloaded synchronously before the notification is posted. On API 26
 * and above the channel is created before posting. Every notification uses ID 0, so each new one
 * replaces the last.
 */
package com.quarator.android.target.background

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.quarator.android.target.R
import com.quarator.android.target.activity.SplashScreenActivity

import java.io.IOException
import java.net.URL
import java.net.URLConnection

class TargetFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * The keys other code reads have public getters and private setters, and the rest are fully
     * private.
     */
    companion object {
        var urlKey = "URL"
            private set
        private var largeIconUrlKey = "LARGE_ICON_URL"
        private var pictureUrlKey = "PICTURE_URL"
        private var channelId = "channel_id"
        var argFromPushKey = "ARG_FROM_PUSH_NOTIFICATION"
            private set
        var notificationCancelledKey = "NOTIFICATION_CANCELLED"
            private set
    }

    /**
     * Messages without a notification payload, such as data-only ones, produce nothing here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.notification?.let {
            sendNotification(it, remoteMessage.data)
        }
    }

    private fun sendNotification(notification: RemoteMessage.Notification, data: Map<String, String>) {
        val intent = Intent(this, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // A non-empty URL becomes the intent data, so the launched activity can read it from
        // intent.data. A missing or empty value leaves the data unset.
        if (data.isNotEmpty()) {
            if (!data[urlKey].isNullOrEmpty()) {
                intent.data = Uri.parse(data[urlKey])
            }
        }
        intent.putExtra(argFromPushKey, true)

        // FLAG_ONE_SHOT lets the PendingIntent fire only once, and FLAG_IMMUTABLE stops the
        // receiving side from altering the intent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        // channelId must match the channel created below, or the notification is not shown on API
        // 26 and above.
        val builder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setSound(
                RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION
                )
            )
            .setContentIntent(pendingIntent)
            .setContentInfo(notification.title)
            .setColor(
                androidx.core.content.ContextCompat.getColor(
                    applicationContext,
                    R.color.colorAccent
                )
            )
            .setLights(
                androidx.core.content.ContextCompat.getColor(
                    applicationContext,
                    R.color.colorAccent
                ), 1000, 300
            )
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            .setSmallIcon(R.drawable.ic_notification)
            .setDeleteIntent(NotificationBroadcastReceiver.createDeleteIntent(applicationContext))

        // A malformed URL throws MalformedURLException, an IOException, so it is recorded and the
        // notification still posts without the icon.
        try {
            val largeIconUrl = data[largeIconUrlKey]
            if (!largeIconUrl.isNullOrEmpty()) {
                val url = URL(largeIconUrl)
                // instrument wraps the connection so Firebase Performance records the download.
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                val bitmap = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                builder.setLargeIcon(bitmap)
            }
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        // The picture download is handled like the icon, and a failure only drops the expanded
        // style.
        try {
            val pictureUrl = data[pictureUrlKey]
            if (!pictureUrl.isNullOrEmpty()) {
                val url = URL(pictureUrl)
                val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                val bitmap = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                // When the notification is expanded, the body text doubles as the summary under
                // the picture.
                val style = NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setSummaryText(notification.body)
                builder.setStyle(style)
            }
        } catch (e: IOException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating an existing channel does not reset an importance the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "All Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = "All notifications from Example Store"
            channel.enableLights(true)
            channel.lightColor = getColor(R.color.colorAccent)
            notificationManager.createNotificationChannel(channel)
        }
        // A fixed ID of 0 means each push replaces the one still showing instead of stacking.
        notificationManager.notify(0, builder.build())
    }
}

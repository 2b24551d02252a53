/*
 * createDeleteIntent builds the broadcast that a notification fires when it is dismissed, carrying
 * the cancelled flag. onReceive logs an analytics event only when that flag is set.
 */
package com.quarator.android.target.background

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.quarator.android.target.analytics.EventTracker

/**
 * Told when the user swipes a push notification away (its delete intent).
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    companion object {
        fun createDeleteIntent(context: Context): PendingIntent {
            val intent = Intent(context, NotificationBroadcastReceiver::class.java)
                .putExtra(TargetFirebaseMessagingService.notificationCancelledKey, true)
            // Request code 0 and an identical intent give every notification the same
            // PendingIntent; FLAG_IMMUTABLE stops the sender from changing the extras.
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra(TargetFirebaseMessagingService.notificationCancelledKey, false)) {
            EventTracker.trackEvent(context, "Push Notification Dismissed", "Push Notification")
        }
    }
}

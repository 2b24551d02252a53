/*
 * Keeps Firebase topic subscriptions, and matching analytics user properties, in line with the
 * push tags stored in preferences. syncSubscriptions walks every notification channel and calls
 * subscribe or unsubscribe for each one. Those two methods pair the topic change with a "true" or
 * "false" user property.
 */
package com.quarator.android.target.notification

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.quarator.android.target.domain.PushNotificationChannel
import com.quarator.android.target.support.AppPreferences

open class PushChannelManager(
        private val firebaseMessaging: FirebaseMessaging,
        private val preferences: AppPreferences,
        private val firebaseAnalytics: FirebaseAnalytics,
        private val crashlytics: FirebaseCrashlytics
) {

    open fun syncSubscriptions() {
        // If the messaging instance is missing, no subscription changes and the problem is only
        // reported to Crashlytics.
        if (FirebaseMessaging.getInstance() != null) {
            // Sync user's subscriptions with FirebaseMessaging subscriptions
            preferences.pushNotificationTags.let { tags ->
                PushNotificationChannel.values().forEach { channel ->
                    if (tags.contains(channel.tagName)) {
                        // A channel whose tag is absent is unsubscribed rather than skipped, so
                        // every channel's state is reasserted on each sync.
                        subscribe(channel)
                    } else {
                        unsubscribe(channel)
                    }
                }
            }
        } else {
            crashlytics.recordException(Exception("Firebase Cloud Messaging SDK is null!"))
        }
    }

    open fun subscribe(channel: PushNotificationChannel) {
        firebaseMessaging.subscribeToTopic(channel.tagName)
        firebaseAnalytics.setUserProperty(channel.userPropertyKey, "true")
    }

    open fun unsubscribe(channel: PushNotificationChannel) {
        firebaseMessaging.unsubscribeFromTopic(channel.tagName)
        firebaseAnalytics.setUserProperty(channel.userPropertyKey, "false")
    }
}

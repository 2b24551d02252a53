/*
 * Wraps EventTracker: constructing it runs initTagManager once with the given context, then event
 * and screen calls pass straight through to EventTracker.
 */
package com.quarator.android.target.analytics

import android.app.Activity
import android.content.Context

class AnalyticsTracker(private val context: Context) {

    init {
        EventTracker.initTagManager(context)
    }

    fun trackEvent(activity: Activity, eventName: String, categoryName: String) {
        EventTracker.trackEvent(activity, eventName, categoryName)
    }

    fun trackScreen(activity: Activity, screenName: String) {
        EventTracker.trackScreen(activity, screenName)
    }
}

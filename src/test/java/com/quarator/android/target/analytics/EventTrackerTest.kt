/*
 * Checks that tracked events reach both the Firebase Analytics event log and the Tag Manager data
 * layer, as recorded in the test setup. The first test taps a welcome-screen button and compares
 * only the events pushed after a count taken beforehand. The second calls EventTracker directly
 * and reads the parameter values by their snake_case keys.
 */
package com.quarator.android.target.analytics

import android.view.View
import com.google.android.gms.tagmanager.TagManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class EventTrackerTest : AppTest() {

    @Test
    fun aTappedChoiceReachesAnalyticsAndTheTagManager() {
        val welcome = launch(WelcomeActivity::class.java)
        // Counting the data layer's events before the tap lets the check ignore anything pushed
        // while the activity started.
        val pushedBefore = TagManager.getInstance(app).dataLayer.events.size
        welcome.findViewById<View>(R.id.btn_maybe_later).performClick()
        settle()
        val event = FirebaseAnalytics.getInstance(app).events.last { it.first.startsWith("onboarding") }
        assertEquals("onboarding_may_be_later", event.first)
        assertEquals("Welcome", event.second.getString("screen_category"))
        assertEquals(listOf("Onboarding_May_be_later"),
            TagManager.getInstance(app).dataLayer.events.drop(pushedBefore).map { it["event"] }.filter { it.toString().startsWith("Onboarding") })
    }

    @Test
    fun eventParamsBecomeSnakeCaseKeys() {
        EventTracker.trackAddToBasket(app, "P100", "P100_red", "Red mug")
        val event = FirebaseAnalytics.getInstance(app).events.last()
        assertEquals("add_product_to_basket", event.first)
        assertEquals(listOf("Product", "P100", "P100_red", "Red mug"),
            listOf("screen_category", "base_product_code", "product_code", "product_name").map { event.second.getString(it) })
    }
}

/*
 * Drives the onboarding pager through its buttons, login results, location-permission choices and
 * swipes. After each step it checks which page shows and which activity starts next. Each test
 * launches WelcomeActivity fresh, and the tap helper clicks a view and then calls settle() before
 * anything is read. The location state is the shared LocationTracker.locationState value, so a
 * test that sets it decides how later steps route.
 */
package com.quarator.android.target.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.background.TargetFirebaseMessagingService
import com.quarator.android.target.location.LocationState
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.location.RequestLocationPermissionActivity
import com.quarator.android.target.support.LazyValue
import com.quarator.android.target.support.StringResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WelcomeActivityTest : AppTest() {

    private fun WelcomeActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    @Test
    fun joinAndSignInOpenTheLoginPageAndItsOkMovesOn() {
        val welcome = launch(WelcomeActivity::class.java)
        // Both buttons must start the same login request: request code 1, the login URL, the
        // localized title and the onboarding flag. Only the result that comes back differs.
        for (button in listOf(R.id.btn_welcome_join, R.id.btn_welcome_signin)) {
            welcome.tap(button)
            val login = shadowOf(welcome).nextStartedActivityForResult
            assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
            assertEquals(1, login.requestCode)
            assertEquals(preferences.getLoginUrl(app), login.intent.getStringExtra("web_url"))
            assertEquals(StringResources.getMessage("LoginNavigationBarTitle"), login.intent.getStringExtra("activity_title"))
            assertTrue(login.intent.getBooleanExtra("launched_from_onboarding", false))
            // A cancelled login leaves the pager on page 0, while RESULT_OK moves it to page 1.
            // Join runs first, so the cancelled case is checked while the pager is still on page
            // 0.
            if (button == R.id.btn_welcome_join) {
                shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
                assertEquals(0, welcome.findViewById<ViewPager>(R.id.pager_welcome).currentItem)
            } else {
                shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, null)
                assertEquals(1, welcome.findViewById<ViewPager>(R.id.pager_welcome).currentItem)
            }
        }
    }

    @Test
    fun maybeLaterLeadsToThePermissionPageWhoseChoicesLeadOn() {
        val welcome = launch(WelcomeActivity::class.java)
        // Maybe later moves to page 1 and also records the welcome screen as seen, which is the
        // flag that sends later splash launches straight to the main screen.
        welcome.tap(R.id.btn_maybe_later)
        assertEquals(1, welcome.findViewById<ViewPager>(R.id.pager_welcome).currentItem)
        assertTrue(preferences.isWelcomeScreenSeen())
        welcome.tap(R.id.btn_welcome2_permit)
        assertEquals(RequestLocationPermissionActivity::class.java.name,
            shadowOf(welcome).nextStartedActivity.component!!.className)
        // Declining still goes on to the main screen, whereas permitting opens the permission
        // activity.
        welcome.tap(R.id.txt_welcome2_no_permit)
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    @Test
    fun withLocationGrantedMaybeLaterOpensTheMainScreenWithTheLink() {
        // With fine location already granted, maybe later skips the permission page and starts the
        // main screen directly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val link = Uri.parse("https://www.retailer.example/p/linen-summer-dress/P1003")
        val welcome = launch(WelcomeActivity::class.java, Intent(app, WelcomeActivity::class.java).setData(link))
        welcome.tap(R.id.btn_maybe_later)
        val main = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(link, main.data)
        // The main screen's intent carries the push flag as true, even though this launch intent
        // was given only the link.
        assertTrue(main.getBooleanExtra(TargetFirebaseMessagingService.argFromPushKey, false))
    }

    @Test
    fun swipingWhileTheLocationLoadsOpensTheMainScreenOnceItIsKnown() {
        // While the state is Loading, swiping to the end starts nothing. The main screen starts
        // only when the state turns to granted.
        LocationTracker.locationState.value = LazyValue(LocationState.Loading)
        val welcome = launch(WelcomeActivity::class.java)
        val pager = welcome.findViewById<ViewPager>(R.id.pager_welcome)
        // Three short leftward drags, each one ended and settled, stand in for swiping forward
        // through the pages.
        repeat(3) { pager.beginFakeDrag(); pager.fakeDragBy(-10f); pager.endFakeDrag(); settle() }
        assertEquals(null, shadowOf(welcome).nextStartedActivity)
        LocationTracker.locationState.value = LazyValue(LocationState.PermissionState.PermissionGranted)
        settle()
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        // The second read is null, so the main screen was started once, not once per swipe or per
        // state change.
        assertEquals(null, shadowOf(welcome).nextStartedActivity)
    }
}

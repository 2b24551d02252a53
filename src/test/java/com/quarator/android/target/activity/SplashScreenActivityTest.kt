/*
 * Checks where the launcher screen sends the user. On a first launch it opens the welcome page.
 * Once the welcome has been seen, it opens the main screen and carries the launch intent's link
 * and push flag along. When the stored app resources ask for an update, it shows a dialog instead.
 * Each test launches the activity and reads the next started activity from its Robolectric shadow.
 * The update tests store the endpoint and resources before launching, because the check runs as
 * the activity starts.
 */
package com.quarator.android.target.activity

import android.content.Intent
import android.net.Uri
import com.quarator.android.target.AppTest
import com.quarator.android.target.background.TargetFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class SplashScreenActivityTest : AppTest() {

    @Test
    fun firstLaunchOpensTheWelcomePage() {
        val next = shadowOf(launch(SplashScreenActivity::class.java)).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun laterLaunchOpensTheMainScreenWithTheLinkAndThePushFlag() {
        preferences.setWelcomeScreenSeen(true)
        val link = Uri.parse("https://www.retailer.example/c/women/W100")
        val intent = Intent(app, SplashScreenActivity::class.java).setData(link)
            .putExtra(TargetFirebaseMessagingService.argFromPushKey, true)
        val next = shadowOf(launch(SplashScreenActivity::class.java, intent)).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(link, next.data)
        assertTrue(next.getBooleanExtra(TargetFirebaseMessagingService.argFromPushKey, false))
    }

    /** Launches with the shop out of reach, so the update check answers from the resources the app kept. */
    private fun launchWithKeptResources(resources: String): SplashScreenActivity {
        // The server's URL is stored and the server is then stopped, so the stored endpoint has
        // nothing answering and the check cannot reach the shop.
        val gone = ShopServer(0)
        preferences.setEndpoint(gone.url() + "/")
        gone.stop()
        preferences.setAppResources(resources)
        return launch(SplashScreenActivity::class.java)
    }

    @Test
    fun requiredUpdateStopsAtItsMessage() {
        val splash = launchWithKeptResources("{\"RequiresUpdate\":true,\"UpdateMessage\":\"Please update the app\"}")
        // With no next activity, the launch has halted at the dialog, and the dialog's message
        // view holds the text from the stored resources.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals("Please update the app", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun optionalUpdateShowsItsMessageThenGoesOn() {
        val splash = launchWithKeptResources("{\"RequiresUpdate\":false,\"UpdateMessage\":\"A new version is out\"}")
        assertNull(shadowOf(splash).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("A new version is out", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The flow goes on only after the positive button. It reaches the welcome page because
        // this test never set the welcome-seen flag.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(1)
        assertEquals(WelcomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}

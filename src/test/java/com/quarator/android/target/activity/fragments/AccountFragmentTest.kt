/*
 * Checks the account tab of the main screen when logged out and when logged in. It covers which
 * rows and prompts show, that logout asks for confirmation before starting the logout screen, and
 * that the help, social, rate, share and licences buttons start the expected intents. Helpers open
 * the fifth bottom-bar tab, tap a view and return what that tap started, and read the row titles
 * in layout order. The logged-in test points the web endpoint at the stub server before logIn().
 */
package com.quarator.android.target.activity.fragments

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.mikepenz.aboutlibraries.ui.LibsActivity
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.LogoutActivity
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.SplashScreenActivity
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.StringResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AccountFragmentTest : AppTest() {

    /**
     * Child index 4 of the bottom bar is the account tab.
     */
    private fun accountTab(): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        val main = launch(MainActivity::class.java)
        main.findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(4).performClick()
        settle()
        return main
    }

    /**
     * Returns null when the tap starts no activity.
     */
    private fun MainActivity.tap(id: Int): Intent? {
        while (shadowOf(this).nextStartedActivity != null) continue   // only what this tap starts
        findViewById<View>(id).performClick()
        settle()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Collects each row's optionTitle text in child order, so tests compare whole ordered lists.
     */
    private fun MainActivity.rows() = findViewById<LinearLayout>(R.id.myAccountOptions).let { rows ->
        (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.optionTitle).text.toString() }
    }

    @Test
    fun loggedOutAccountPromptsToLogIn() {
        val main = accountTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.loginPrompt).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.logoutButton).visibility)
        // When logged out, only the returns row and the notification settings row are listed.
        assertEquals(listOf(StringResources.getMessage("ReturnsText"), StringResources.getMessage("MyAccountNotificationSettings")), main.rows())
        val login = main.tap(R.id.loginCreateAccountButton)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(preferences.getLoginUrl(app), login.getStringExtra("web_url"))
    }

    @Test
    fun loggedInAccountShowsItsRowsTheRecentOrderAndLogsOut() {
        preferences.setEndpointWeb(server.trimEnd('/'))
        logIn()
        val main = accountTab()
        assertEquals(View.GONE, main.findViewById<View>(R.id.loginPrompt).visibility)
        assertEquals(StringResources.getMessage("MyAccountPersonalDetails"), main.rows().first())
        // When logged in, the list holds eight rows and starts with personal details.
        assertEquals(8, main.rows().size)
        val order = main.findViewById<TextView>(R.id.orderNumber)
        // The order number shown comes from the stub server's data for the logged-in customer.
        assertEquals("Your latest order: A1000123", order.text.toString())
        main.tap(R.id.logoutButton)
        val confirm = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // This confirm dialog is the platform AlertDialog, and here its negative button is the one
        // that goes ahead with logout. After it, the user is no longer logged in.
        confirm.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(LogoutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(UserService.getInstance(app).isLoggedIn)
    }

    @Test
    fun helpByPhoneAndSocialLinksRateShareAndLicencesStartTheirIntents() {
        preferences.setWelcomeScreenSeen(true)
        // the launcher's update check keeps the shop's resources (help contacts, links), then opens the main screen
        assertEquals(MainActivity::class.java.name, shadowOf(launch(SplashScreenActivity::class.java)).nextStartedActivity.component!!.className)
        val main = accountTab()
        val apps = shadowOf(app.packageManager)
        // A dialer for tel: and a browser for http and https are registered, so the taps' implicit
        // intents have an activity to resolve to.
        apps.addActivityIfNotPresent(ComponentName("dialer", "Dialer"))
        apps.addIntentFilterForActivity(ComponentName("dialer", "Dialer"),
            android.content.IntentFilter(Intent.ACTION_DIAL).apply { addDataScheme("tel"); addCategory(Intent.CATEGORY_DEFAULT) })
        apps.addActivityIfNotPresent(ComponentName("browser", "Browser"))
        apps.addIntentFilterForActivity(ComponentName("browser", "Browser"),
            android.content.IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addDataScheme("http"); addCategory(Intent.CATEGORY_DEFAULT) })
        assertEquals(Intent.ACTION_DIAL, main.tap(R.id.phoneButton)!!.action)
        // without the app, the page's web link opens
        val facebook = main.tap(R.id.facebookButton)
        assertEquals(Intent.ACTION_VIEW, facebook!!.action)
        assertTrue(facebook.data.toString().contains("facebook"))
        val rate = main.tap(R.id.rateAppButton)!!
        // The rate intent views the app's store page for this package. The share intent wraps that
        // same address as EXTRA_TEXT inside a chooser.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.quarator.android.target"), rate.data)
        val share = main.tap(R.id.shareAppButton)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(rate.data.toString(), share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        val licences = main.tap(R.id.acknowledgementsButton)!!
        assertEquals(LibsActivity::class.java.name, licences.component!!.className)
        // the licences screen opens under its own toolbar and lists the libraries
        val libraries = launch(LibsActivity::class.java, licences).findViewById<RecyclerView>(R.id.cardListView)
        // The library count is read only after settle(), and it must be above one.
        settle()
        assertTrue(libraries.adapter!!.itemCount > 1)
    }
}

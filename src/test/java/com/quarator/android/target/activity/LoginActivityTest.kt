/*
 * Tests the web login screen and logout against the stub shop server. A raw HTTP client logs in on
 * the shop and copies the session cookies into the web view's cookie store, under both the server
 * and the account page address. The test then hands the account page to interceptLoad, as the web
 * view would when the page is reached. It checks the stored session, the customer data, the moved
 * card barcode and the activity result. Logout is checked from MainActivity and by asking the shop
 * with the old cookie.
 */
package com.quarator.android.target.activity

import android.app.Activity
import android.content.Intent
import android.webkit.CookieManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.quarator.android.target.AppTest
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LoginActivityTest : AppTest() {

    /**
     * Redirects are off so the login answer's own Set-Cookie headers can be read.
     */
    private val shop = OkHttpClient.Builder().followRedirects(false).build()
    private val accountPage = WebUrl("https://www.retailer.example/my-account")

    /** The login page, its web pages served by the shop replacement. */
    private fun loginPage(): LoginActivity {
        // The login URL is built from the web endpoint, so that endpoint is set to the server
        // first, without its trailing slash.
        preferences.setEndpointWeb(server.trimEnd('/'))
        return launch(LoginActivity::class.java, Intent(app, LoginActivity::class.java)
            .putExtra("web_url", preferences.getLoginUrl(app)).putExtra("activity_title", "Login"))
    }

    /** Logs in on the shop's page, leaving its cookies in the web view's store as the page does; returns them. */
    private fun webLogIn(email: String, password: String): String {
        shop.newCall(Request.Builder().url(server + "login")
            .post(FormBody.Builder().add("email", email).add("password", password).build()).build()).execute().use { response ->
            val cookies = response.headers("Set-Cookie").map { it.substringBefore(';') }
            // Each cookie is stored under both sites, so it is there whichever address the app
            // reads cookies from.
            for (cookie in cookies) for (site in listOf(server, accountPage.toString())) CookieManager.getInstance().setCookie(site, cookie)
            return cookies.joinToString("; ")
        }
    }

    /**
     * Returns the status code and body text. body()!! throws when the answer has no body.
     */
    private fun shopAnswer(path: String, cookie: String) =
        shop.newCall(Request.Builder().url(server + path).header("Cookie", cookie).build()).execute().use { it.code() to it.body()!!.string() }

    @Test
    fun aFinishedWebLoginStoresTheSessionMovesTheFlybuysCardAndReturnsOk() {
        // A barcode stored while logged out. After login, the preference is empty and the shop
        // lists the card as LINKED.
        preferences.setFlybuysBarcode("2601234567897")   // a card scanned while logged out
        val login = loginPage()
        val cookie = webLogIn("sam@example.com", "password2")
        // interceptLoad answers true for the account page, so the web view would not load it.
        assertTrue(login.interceptLoad(accountPage))
        settle()
        assertTrue(UserService.getInstance(app).isLoggedIn)
        assertEquals("Sam", UserService.getInstance(app).customerInfo.firstName)
        assertEquals("", preferences.flybuysBarcode)
        assertTrue(shopAnswer("customer/flybuys", cookie).second.contains("\"LINKED\""))
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
    }

    @Test
    fun aLoginTheShopDoesNotKnowIsRefusedAndReturnsCancelled() {
        val login = loginPage()
        // An unknown token under both sites. The shop refuses it, so no session is stored and the
        // failure dialog appears.
        CookieManager.getInstance().setCookie(server, "targetToken=unknown")
        CookieManager.getInstance().setCookie(accountPage.toString(), "targetToken=unknown")
        login.interceptLoad(accountPage)
        settle()
        assertFalse(UserService.getInstance(app).isLoggedIn)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(StringResources.getMessage("LoginFailed"), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the dialog ends the screen with RESULT_CANCELED.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
    }

    @Test
    fun logoutClearsTheSessionAndEndsItAtTheShop() {
        preferences.setEndpointWeb(server.trimEnd('/'))
        preferences.setWelcomeScreenSeen(true)
        val cookie = webLogIn("jane@example.com", "password1")
        // The session is stored straight from the cookie, skipping the login screen.
        preferences.storeSessionFromCookie(cookie)
        settle()
        assertTrue(UserService.getInstance(app).isLoggedIn)
        val main = launch(MainActivity::class.java)
        main.logout()
        settle()
        // Logout hands over to LogoutActivity, which shows its progress and message.
        assertEquals(LogoutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(UserService.getInstance(app).isLoggedIn)
        // A 403 with the old cookie shows the shop ended the session too, not only the app.
        assertEquals(403, shopAnswer("customer/flybuys", cookie).first)
    }
}

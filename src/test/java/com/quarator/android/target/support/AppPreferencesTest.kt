/*
 * Tests how AppPreferences takes the session from the web view's cookie string, and how
 * UserService turns that into a logged-in customer and back. The webLogIn helper posts credentials
 * to the test server, copies each Set-Cookie name=value pair into CookieManager, and hands the
 * host's joined cookie header to storeSessionFromCookie. That is the only way these tests log in.
 * Login state is checked only after settle(), because it changes only once that has run.
 */
package com.quarator.android.target.support

import android.webkit.CookieManager
import com.quarator.android.target.AppTest
import com.quarator.android.target.stores.UserService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class AppPreferencesTest : AppTest() {

    private val users get() = UserService.getInstance(app)

    /** As the web login leaves it: the shop's cookies in the web view's store, then handed to the app. */
    private fun webLogIn() {
        // The trailing slash is trimmed because server already ends with one, as the later server
        // + "login" shows.
        preferences.setEndpointWeb(server.trimEnd('/'))
        // Redirects are off so that the Set-Cookie headers of the login response itself are read,
        // not those of the page it would redirect to.
        val response = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(server + "login")
            .post(FormBody.Builder().add("email", "jane@example.com").add("password", "password1").build()).build()).execute()
        // Attributes such as Path or Expires are cut off, leaving only name=value for setCookie.
        val cookies = response.headers("Set-Cookie").map { it.substringBefore(';') }
        response.close()
        cookies.forEach { CookieManager.getInstance().setCookie(server, it) }
        // getCookie returns every cookie for the host joined by "; ", the same shape the first
        // test passes by hand.
        preferences.storeSessionFromCookie(CookieManager.getInstance().getCookie(server))
        settle()
    }

    @Test
    fun sessionComesFromTheCookieAndLogsTheCustomerIn() {
        preferences.storeSessionFromCookie("x-target=mobile-app; targetToken=t1; JSESSIONID=S1; targetSecureGUID=g1")
        // The three values are picked out by cookie name, and other cookies such as x-target are
        // ignored.
        assertEquals(listOf("t1", "S1", "g1"), listOf(preferences.targetToken, preferences.targetJsessionId, preferences.secureGuid))
        // a cookie without a name keeps it empty; an empty cookie changes nothing
        preferences.storeSessionFromCookie("JSESSIONID=S2")
        assertEquals(listOf("", "S2", ""), listOf(preferences.targetToken, preferences.targetJsessionId, preferences.secureGuid))
        preferences.storeSessionFromCookie("")
        assertEquals("S2", preferences.targetJsessionId)

        webLogIn()
        assertTrue(users.isLoggedIn)
        assertEquals("jane@example.com", users.customerInfo.email)
    }

    @Test
    fun logoutClearsTheSession() {
        webLogIn()
        assertTrue(users.isLoggedIn)
        preferences.saveBasket("cart-1", 3)
        preferences.setFavouritesItemCount(4)

        users.logout()
        assertFalse(users.isLoggedIn)
        // Logout clears the stored customer, basket id and both counts, and removes the host's
        // cookies, so getCookie gives null.
        assertNull(preferences.customerInfo)
        assertEquals("", preferences.basketId)
        assertEquals(0, preferences.basketItemCount)
        assertEquals(0, preferences.favouritesItemCountValue)
        assertNull(CookieManager.getInstance().getCookie(server))

        // the web page logging out (its cookie loses the token) logs the app out too
        webLogIn()
        assertTrue(users.isLoggedIn)
        // This cookie has no targetToken, so the stored token becomes empty, as in the first test.
        preferences.storeSessionFromCookie("JSESSIONID=S3")
        settle()
        assertFalse(users.isLoggedIn)
    }
}

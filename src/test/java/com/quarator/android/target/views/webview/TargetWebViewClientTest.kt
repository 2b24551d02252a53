/*
 * Drives the web view's client and chrome client through Robolectric shadows, on a page opened
 * inside MainActivity. pageOf marks the welcome screen seen and launches MainActivity. It then
 * sends the URL through the hero handler chain and returns the activity with the web view of the
 * fragment now in contentFragment. The tests call the client's callbacks directly, as the WebView
 * would, and then check preferences, UserService, the cookie store and the views.
 */
package com.quarator.android.target.views.webview

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.widget.TextView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.models.UrlHolder
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import de.greenrobot.event.EventBus
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The in-app browser: the session follows the page's cookies, and a failed load shows the error with a retry. */
class TargetWebViewClientTest : AppTest() {

    private val site = "https://www.retailer.example"

    private fun pageOf(url: String): Pair<MainActivity, TargetWebView> {
        preferences.setWelcomeScreenSeen(true)
        val main = launch(MainActivity::class.java)
        UrlInterceptorChain.createHeroHandler(main).intercept(main, main, WebUrl(url))
        settle()
        // The page is whatever fragment now fills contentFragment, and its view holds the
        // TargetWebView.
        val page = main.supportFragmentManager.findFragmentById(R.id.contentFragment)!!
        return main to page.requireView().findViewById(R.id.web_view_content)
    }

    @Test
    fun theSessionFollowsThePageCookiesThroughLoginAndLogout() {
        val (_, web) = pageOf("$site/help/account")
        // The shadow exposes the WebViewClient the app installed, so its callbacks can be called
        // directly.
        val client = shadowOf(web).webViewClient
        val cookies = CookieManager.getInstance()
        preferences.setEndpointWeb(server.trimEnd('/')) // the shop's web host, as the developer settings store it
        // the customer signs in on the site's login page
        val login = OkHttpClient.Builder().followRedirects(false).build().newCall(Request.Builder().url(server + "login")
            .post(FormBody.Builder().add("email", "jane@example.com").add("password", "password1").build()).build()).execute()
        // Each cookie is set for both the public site and the test server's endpoint, so the
        // session is found under either host.
        login.headers("Set-Cookie").forEach { cookies.setCookie(site, it); cookies.setCookie(preferences.webEndpoint, it) }
        login.close()

        // another site's page leaves the session alone
        client.onPageFinished(web, "https://elsewhere.example.org/")
        assertEquals("", preferences.targetToken)
        // A page of the shop's own site makes the client read the cookies and store the session.
        // After settle() the customer is logged in and a basket id starting with "cart-" is stored
        // too.
        client.onPageFinished(web, "$site/my-account")
        settle()
        assertTrue(preferences.targetToken.isNotEmpty() && preferences.targetJsessionId.isNotEmpty() && preferences.secureGuid.isNotEmpty())
        assertTrue(UserService.getInstance(app).isLoggedIn)
        assertTrue(preferences.basketId.startsWith("cart-"))

        // the logout link signs the app out and drops the site's cookies; the next page carries no token
        assertTrue(client.shouldOverrideUrlLoading(web, "$site/logout"))
        settle()
        assertFalse(UserService.getInstance(app).isLoggedIn)
        assertFalse(cookies.getCookie(site).contains("targetToken"))
        assertEquals("$site/logout", shadowOf(web).lastLoadedUrl)
        assertEquals("74", shadowOf(web).lastAdditionalHttpHeaders["x-app-version"])
        client.onPageFinished(web, "$site/logout")
        // With the token cookie gone, finishing the logout page stores an empty token.
        assertEquals("", preferences.targetToken)
    }

    @Test
    fun aStalledLoadShowsTheErrorAndRetryReloads() {
        val (main, web) = pageOf("$site/help/delivery")
        assertEquals("$site/help/delivery", shadowOf(web).lastLoadedUrl)
        // what the client's load timer posts when a page neither finishes nor is replaced
        EventBus.getDefault().post(UrlHolder("$site/help/delivery"))
        settle()
        // The web view is hidden, and the error view is shown with a non-blank title.
        assertEquals(View.GONE, web.visibility)
        val error = main.findViewById<View>(R.id.error_view)
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(main.findViewById<TextView>(R.id.errorTitleView).text.isNotBlank())
        // The count is taken before the click, so the check does not depend on earlier reloads.
        val reloads = shadowOf(web).reloadInvocations
        main.findViewById<View>(R.id.retryButton).performClick()
        assertEquals(reloads + 1, shadowOf(web).reloadInvocations)
        // the reloaded page shows again
        shadowOf(web).webViewClient.onPageStarted(web, "$site/help/delivery", null)
        shadowOf(web).webViewClient.onPageFinished(web, "$site/help/delivery")
        settle()
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, (main.findViewById<ViewGroup>(R.id.progress_bar)).visibility)
    }

    @Test
    fun aPageAskingForLocationBeforeItIsReadyGetsItOnceFound() {
        val (main, web) = pageOf("$site/help/delivery")
        val answers = mutableListOf<Boolean>()
        // The prompt arrives before any location is known, so the chrome client holds the callback
        // instead of answering.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt(site, GeolocationPermissions.Callback { _, allow, _ -> answers.add(allow) })
        assertEquals(emptyList<Boolean>(), answers)
        // the customer allows location and the search finds the device
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Observation starts with the activity as context and lifecycle owner.
        LocationTracker.observeLocation(main, main, "ProductDetails")
        // simulateFix comes from AppTest; once the fix arrives, the held callback is answered with
        // allow = true.
        simulateFix(-37.81, 144.96)
        settle()
        // first() also fails the test if the callback was never called.
        assertEquals(true, answers.first())
    }
}

/*
 * Tests how URLs are routed by the interceptor chains: the web view client's chain for links on a
 * page, the hero chain for app links, and the search chain. Each handler either takes a URL and
 * returns true, or leaves it to the next. The tests check the outcome through Robolectric:
 * activities started (read in order from the shadow activity's queue), the fragment now in
 * contentFragment, or the URL and headers loaded in the web view.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.ViewGroup
import android.app.AlertDialog
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.CheckoutActivity
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.StaticPageActivity
import com.quarator.android.target.activity.fragments.ContentPageFragment
import com.quarator.android.target.activity.fragments.FavouriteProductsFragment
import com.quarator.android.target.activity.fragments.NotificationSettingsFragment
import com.quarator.android.target.activity.fragments.OffersFragment
import com.quarator.android.target.activity.fragments.ProductDetailsFragment
import com.quarator.android.target.activity.fragments.ProductListFragment2
import com.quarator.android.target.activity.fragments.StoreFinderFragment
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.webview.TargetWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Which handler takes which link, and what it opens: a screen on the navigator, an activity, an app, or the page. */
class UrlInterceptorChainTest : AppTest() {

    private val site = "https://www.retailer.example"

    private fun mainScreen(): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        return launch(MainActivity::class.java)
    }

    /**
     * The fragment currently shown in the content container, which is what the navigator last
     * pushed.
     */
    private fun MainActivity.top() = supportFragmentManager.findFragmentById(R.id.contentFragment)

    @Test
    fun linksOnAWebPageOpenTheirScreenAppOrPage() {
        val main = mainScreen()
        // The fourth child of the bottom bar opens a screen whose view holds a TargetWebView.
        main.findViewById<ViewGroup>(R.id.bottomBar).getChildAt(3).performClick()
        settle()
        val web = main.top()!!.requireView().findViewById<TargetWebView>(R.id.web_view_content)
        val client = shadowOf(web).webViewClient
        val started = shadowOf(main)
        // Each link must be claimed by the client, and then settled so the activity or fragment it
        // starts is recorded.
        fun open(url: String) = assertTrue(client.shouldOverrideUrlLoading(web, url)).also { settle() }

        open("tel:1300 753 567")
        // Spaces in the number are dropped, so "tel:1300 753 567" dials "tel:1300753567".
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:1300753567", it.dataString) }
        open("mailto:help@retailer.example")
        // The mail link starts a chooser, and the SENDTO intent is wrapped in its EXTRA_INTENT.
        started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:help@retailer.example", it.dataString)
        }
        open("$site/privacy")
        assertEquals(StaticPageActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // Checkout opens its own activity and passes the full URL as web_url.
        open("$site/checkout")
        started.nextStartedActivity.let {
            assertEquals(CheckoutActivity::class.java.name, it.component!!.className); assertEquals("$site/checkout", it.getStringExtra("web_url"))
        }
        open("$site/login?redirect=/favourites")
        // Login is started for a result with request code 1. Its web_url loses the redirect query.
        started.nextStartedActivityForResult.let {
            assertEquals(LoginActivity::class.java.name, it.intent.component!!.className); assertEquals(1, it.requestCode)
            assertEquals("$site/login", it.intent.getStringExtra("web_url"))
        }
        // another site opens in the browser
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        // Robolectric's package manager knows no browser, so one is registered to resolve VIEW
        // intents for http and https.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("https"); addDataScheme("http")
            })
        }
        open("https://elsewhere.example.org/page")
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://elsewhere.example.org/page", it.dataString) }

        // native screens are pushed on the navigator
        for ((url, screen) in listOf("$site/p/cotton-crew-neck-tee/P1001" to ProductDetailsFragment::class.java,
                "$site/store-finder" to StoreFinderFragment::class.java, "$site/favourites" to FavouriteProductsFragment::class.java)) {
            // Each native screen is opened, checked and popped with back, so every URL is opened
            // from the web page again.
            open(url)
            assertEquals(url, screen, main.top()!!.javaClass)
            main.onBackPressed()
            settle()
        }

        // the rest of the site loads in the page itself, with the app's headers
        open("$site/help-centre")
        assertEquals("$site/help-centre", shadowOf(web).lastLoadedUrl)
        // The app's headers go with the load, and the x-target cookie is set for the site so the
        // page sees it too.
        assertEquals("mobile-app", shadowOf(web).lastAdditionalHttpHeaders["x-target"])
        assertEquals("android", shadowOf(web).lastAdditionalHttpHeaders["x-app-platform"])
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(site).contains("x-target=mobile-app"))
    }

    @Test
    fun appLinksOpenNativeScreensAndOfferTheBrowserForTheRest() {
        val main = mainScreen()
        val hero = UrlInterceptorChain.createHeroHandler(main)
        // The hero chain is called directly, without a web view, with the activity as both context
        // and navigator.
        for ((url, screen) in listOf("$site/app-screen/notification_settings" to NotificationSettingsFragment::class.java,
                "$site/offers/spring" to OffersFragment::class.java, "$site/c/women/W100" to ProductListFragment2::class.java,
                "$site/help/delivery" to ContentPageFragment::class.java)) {
            assertTrue(url, hero.intercept(main, main, WebUrl(url)))
            settle()
            assertEquals(url, screen, main.top()!!.javaClass)
            (main.top() as? OffersFragment)?.requireArguments()?.let { assertEquals("spring", it.getString(it.keySet().single())) }
        }

        // without a navigator a screen link is left to the next handler; the search chain asks before leaving the app
        val search = UrlInterceptorChain.createForSearch(main)
        assertFalse(NativeScreenInterceptor().intercept(main, null, WebUrl("$site/app-screen/productscanner")))
        assertTrue(search.intercept(main, main, WebUrl("https://elsewhere.example.org/page")))
        // The search chain shows an AlertDialog first. The VIEW intent starts only once its
        // positive button is clicked.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("https://elsewhere.example.org/page", shadowOf(main).nextStartedActivity.dataString)
    }
}

/*
 * Follows the basket tab from start to finish. It checks the web page the tab loads, the
 * bottom-bar badge and the stored item count, which must move together, the hand-off of checkout
 * to its own activity, and the checkout bridge clearing the basket. An item is added straight to
 * the stub server using the stored token as a cookie. The test then replays the web view client
 * callbacks that a page load would fire, which drives the app without a browser.
 */
package com.quarator.android.target.activity.fragments

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.CheckoutActivity
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.views.webview.TargetWebView
import com.quarator.android.target.views.webview.bridge.CheckoutWebBridge
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The basket page, its count on the bottom bar, and checkout. */
class BasketFragmentTest : AppTest() {

    @Test
    fun basketPageKeepsTheCountInStepAndOpensCheckout() {
        preferences.setEndpointWeb(server.trimEnd('/')) // the shop's web host, as the developer settings store it
        logIn()
        settle()
        preferences.setWelcomeScreenSeen(true)
        val main = launch(MainActivity::class.java)
        val bar = main.findViewById<ViewGroup>(R.id.bottomBar)
        // The badge is the second child of tab 3's frame. An empty or non-numeric label counts as
        // 0, so a hidden badge reads as an empty basket.
        fun badge() = ((bar.getChildAt(3) as FrameLayout).getChildAt(1) as TextView).text.toString().toIntOrNull() ?: 0
        bar.getChildAt(3).performClick()
        settle()
        val page = main.supportFragmentManager.findFragmentById(R.id.contentFragment) as BasketFragment
        val web = page.requireView().findViewById<TargetWebView>(R.id.web_view_content)
        assertEquals(preferences.configuredUrl, shadowOf(web).lastLoadedUrl)
        // Later counts are compared against this starting value, so the test holds whatever the
        // server's basket already contained.
        val before = badge()

        // the customer adds a product on the basket page; the page's basket call refreshes the count
        OkHttpClient().newCall(Request.Builder().url(server + "basket/add")
            .header("Cookie", "targetToken=" + preferences.targetToken).post(FormBody.Builder().add("productCode", "P1001-BLK-8").build()).build()).execute().close()
        // Loading a resource under the basket path triggers the count refresh. Both the badge and
        // preferences must then go up by one, for example from 2 to 3.
        shadowOf(web).webViewClient.onLoadResource(web, "https://www.retailer.example/basket")
        settle()
        assertEquals(before + 1, badge())
        assertEquals(before + 1, preferences.basketItemCount)

        // checkout opens in its own screen, which loads the checkout page
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://www.retailer.example/basket/checkout")
        // Overriding the checkout URL starts CheckoutActivity instead of loading the page in the
        // basket web view.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(CheckoutActivity::class.java.name, next.component!!.className)
        val checkoutPage = shadowOf(launch(CheckoutActivity::class.java, next).findViewById<android.webkit.WebView>(R.id.web_view_content))
        assertEquals("https://www.retailer.example/basket/checkout", checkoutPage.lastLoadedUrl)

        // the page reports its checkout complete: the basket stays unless the page asks to clear it
        val bridge = checkoutPage.getJavascriptInterface("android") as CheckoutWebBridge
        // Passing false leaves the raised count alone, while passing true sets both the stored
        // count and the badge to 0.
        bridge.checkoutCompleted(false)
        settle()
        assertEquals(before + 1, preferences.basketItemCount)
        bridge.checkoutCompleted(true)
        settle()
        assertEquals(0, preferences.basketItemCount)
        assertEquals(0, badge())
    }
}

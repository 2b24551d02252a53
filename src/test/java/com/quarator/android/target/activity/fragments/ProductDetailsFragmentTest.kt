/*
 * Robolectric test of the product page opened from a product link through the navigation URL
 * interceptor chain. It checks that the web view loads the link and that the page's JavaScript
 * bridge, named android, receives product JSON. That JSON brings the favourite button into the
 * options menu, and the button's clicks are checked against the favourites repository. Sharing is
 * checked through the intent wrapped inside the next started activity.
 */
package com.quarator.android.target.activity.fragments

import android.content.Intent
import android.widget.ImageButton
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.FavouriteButton
import com.quarator.android.target.views.webview.TargetWebView
import com.quarator.android.target.views.webview.bridge.CheckoutWebBridge
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf

/** The product page, with its favourite button and share. */
class ProductDetailsFragmentTest : AppTest() {

    @Test
    fun productPageTogglesTheFavouriteAndShares() {
        preferences.setWelcomeScreenSeen(true)
        val main = launch(MainActivity::class.java)
        val url = "https://www.retailer.example/p/cotton-crew-neck-tee/P1001"
        // The navigation interceptor chain, not a direct fragment start, is expected to route this
        // link to ProductDetailsFragment.
        UrlInterceptorChain.forNavigation(main).intercept(main, main, WebUrl(url))
        settle()
        val page = main.supportFragmentManager.findFragmentById(R.id.contentFragment) as ProductDetailsFragment
        val web = page.requireView().findViewById<TargetWebView>(R.id.web_view_content)
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        // the page tells the app which product it shows; the favourite button appears
        (shadowOf(web).getJavascriptInterface("android") as CheckoutWebBridge)
            .productInfo("{\"baseProductCode\":\"P1001\",\"product\":{\"code\":\"P1001-BLK-8\",\"name\":\"Cotton Crew Neck Tee\"}}")
        settle()
        val menu = shadowOf(main).optionsMenu
        // The heart is the image button inside the favourite item's action view, and that item is
        // only looked up after the product info has arrived.
        val heart = (menu.findItem(R.id.action_product_details_favourite).actionView as FavouriteButton).findViewById<ImageButton>(R.id.button)
        val favourites = KoinJavaComponent.get(FavouritesRepository::class.java)
        // Reads the repository's current value each time it is called; orEmpty() treats a value
        // that is not yet set as no favourites.
        fun saved() = favourites.getFavourites().value.orEmpty().any { it.baseProductCode == "P1001" }
        assertFalse(saved())
        heart.performClick()
        settle()
        assertTrue(saved() && heart.isSelected)
        heart.performClick()
        settle()
        assertFalse(saved() || heart.isSelected)

        page.onOptionsItemSelected(menu.findItem(R.id.action_product_details_share))
        // The started activity carries the share intent in its EXTRA_INTENT extra, and the
        // non-null assertion fails if it is missing.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT))
    }
}

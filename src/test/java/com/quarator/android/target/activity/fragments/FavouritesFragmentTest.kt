/*
 * Covers the wishlist tab in four situations. Logged out, it shows a login prompt and still keeps
 * a hearted product locally. Logged in, it shows the server's list. The local store is capped at
 * 99 items. When the remote flag turns the native list off, the web wishlist is used. Helpers open
 * tab 2, get the current content fragment, and walk view trees depth-first to collect visible
 * texts or find the first view of a type.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.domain.ProductViewData
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.FavouriteButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.util.Date
import kotlin.concurrent.thread

/** The wishlist tab: the native list (local, synced when logged in) and the web one. */
class FavouritesFragmentTest : AppTest() {

    private fun wishlist(): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        val main = launch(MainActivity::class.java)
        // Child index 2 of the bottom bar is the wishlist tab.
        main.findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(2).performClick()
        settle()
        return main
    }

    private fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.contentFragment)!!

    @Test
    fun loggedOutPromptsLoginAndKeepsAHeartedProductLocally() {
        val main = wishlist()
        val list = current(main) as FavouritesFragment
        assertEquals(StringResources.getMessage("WishlistEmptyMessageAnonymous"), text(list.requireView(), R.id.errorMessageView))
        // When logged out, the retry button starts login instead of retrying.
        list.requireView().findViewById<View>(R.id.retryButton).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // the heart on a product page saves it in the local list
        main.startFragment(ProductDetailsFragment.create(main, ProductViewData(baseProductCode = "P1003", productCode = "P1003",
            name = "Linen Summer Dress", url = server + "p/linen-summer-dress/P1003"), "Product"), true)
        settle()
        val heart = find(main.window.decorView, FavouriteButton::class.java)!!.findViewById<ImageButton>(R.id.button)
        heart.performClick()
        settle()
        // A selected heart means the product was saved, and going back to tab 2 then lists it by
        // name.
        assertTrue(heart.isSelected)
        main.findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(2).performClick()
        settle()
        assertTrue(texts(current(main).requireView()).contains("Linen Summer Dress"))
    }

    @Test
    fun loggedInListIsTheCustomersOnTheServer() {
        preferences.setEndpointWeb(server.trimEnd('/'))
        logIn()
        settle()
        val shown = texts(current(wishlist()).requireView())
        // The collected texts are passed as the failure message, so a failure prints what the list
        // actually held.
        assertTrue(shown.toString(), shown.containsAll(listOf("Linen Summer Dress", "Stoneware Dinner Plate Set")))
    }

    @Test
    fun localListKeepsTheNewest99AndForgetsARemovedOne() {
        val repository = KoinJavaComponent.get(FavouritesRepository::class.java)
        // The adds run on a separate thread that is joined before reading, with dates 1000 ms
        // apart. With 100 adds and a cap of 99, the oldest (B1) is dropped and the newest (B100)
        // is kept.
        thread { for (i in 1..100) repository.add(null, "B$i", Date(i * 1000L)) }.join()
        settle()
        val kept = repository.favourites.value!!.map { it.baseProductCode }
        assertEquals(99, kept.size)
        assertFalse(kept.contains("B1"))
        assertTrue(kept.contains("B100"))
        // Removing one of the 99 kept items leaves 98.
        repository.removeFavourite(null, "B100")
        settle()
        assertEquals(98, repository.favourites.value!!.size)
    }

    @Test
    fun webWishlistWhereTheNativeOneIsOff() {
        // outside the test flavour's all-flags-on, with the remote value off
        ShadowBuild.setFingerprint("device")
        // Reflection writes "false" for the favourite_button_enabled key into the remote config's
        // private defaults map.
        FirebaseRemoteConfig::class.java.getDeclaredField("defaults").apply { isAccessible = true }
            .let { @Suppress("UNCHECKED_CAST") (it.get(FirebaseRemoteConfig.getInstance()) as MutableMap<String, String>)["favourite_button_enabled"] = "false" }
        val page = current(wishlist()) as FavouriteProductsFragment
        // The web page loads the favourites URL taken from preferences.
        assertEquals(preferences.getFavouritesUrl(), shadowOf(find(page.requireView(), android.webkit.WebView::class.java)).lastLoadedUrl)
    }

    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /**
     * Skips any view that is not visible, together with its children. Otherwise it appends
     * trimmed, non-blank TextView texts depth-first into one shared list, so the order follows the
     * view tree.
     */
    private fun texts(view: View, into: MutableList<String> = mutableListOf()): List<String> {
        if (view.visibility != View.VISIBLE) return into
        if (view is TextView && view.text.isNotBlank()) into.add(view.text.toString().trim())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), into)
        return into
    }

    /**
     * Searches depth-first, starting with the root itself, and returns the first view of the given
     * type, or null when none matches.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }
}

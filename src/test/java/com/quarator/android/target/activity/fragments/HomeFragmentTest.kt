/*
 * Robolectric tests of the home screen that MainActivity shows first once the welcome screen is
 * marked seen. Each test sets whatever the screen reads while it is being built: login, stored
 * preferences, location permission and provider, or remote config defaults. Only then does it call
 * home(), which launches the activity and returns the HomeFragment from the content container. The
 * small extension helpers read text, visibility, adapter counts and category titles from that
 * fragment's view. After settle() runs the pending work, the tests assert on what is shown and on
 * which fragment replaces the home screen after a click.
 */
package com.quarator.android.target.activity.fragments

import android.Manifest
import android.location.LocationManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.data.repo.NotificationRepository
import com.quarator.android.target.domain.CategoryItem
import com.quarator.android.target.location.LocationLiveData
import com.quarator.android.target.location.LocationTracker
import com.synnapps.carouselview.CarouselView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeFragmentTest : AppTest() {

    /**
     * Set only by home(); the tests keep it so they can look up which fragment took the content
     * container after a click.
     */
    private lateinit var main: MainActivity

    /**
     * The welcome flag has to be stored before launch, because launching builds the activity at
     * once. The cast throws if any other fragment occupies the content container.
     */
    private fun home(): HomeFragment {
        preferences.setWelcomeScreenSeen(true)
        main = launch(MainActivity::class.java)
        return main.supportFragmentManager.findFragmentById(R.id.contentFragment) as HomeFragment
    }

    private fun HomeFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun HomeFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The non-null assertion makes the test fail at once if the list has no adapter yet, instead
     * of reading a count of zero.
     */
    private fun HomeFragment.items(id: Int) = requireView().findViewById<RecyclerView>(id).adapter!!.itemCount
    /**
     * Reads each child's title in layout order, so comparisons with it check both which categories
     * are shown and their order.
     */
    private fun HomeFragment.categories() = requireView().findViewById<LinearLayout>(R.id.categoriesContainer).let { box ->
        (0 until box.childCount).map { box.getChildAt(it).findViewById<TextView>(R.id.titleView).text.toString() }
    }

    @Test
    fun homeTabShowsTheShopContent() {
        logIn()
        // the daily sync stores the shop's notifications; the bell counts the unread ones
        KoinJavaComponent.get(NotificationRepository::class.java).refresh()
        // Permission and the enabled GPS provider are set before home() so the screen can start
        // asking for location while it is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // the nearest store as the location tracker keeps it (it holds the first app's settings)
        preferences.setNearbyStoreId("5001")
        val home = home()
        // The fix is sent only after the screen exists, so it reaches observers the screen has
        // already registered.
        simulateFix(-37.8189, 145.1218, LocationManager.GPS_PROVIDER)
        settle()

        assertEquals(3, home.requireView().findViewById<CarouselView>(R.id.heroCarouselView).pageCount)
        assertTrue(home.shown(R.id.dealsRecyclerView) && home.items(R.id.dealsRecyclerView) > 0)
        assertEquals(listOf("Women", "Men", "Kids", "Home"), home.categories())
        assertTrue(home.shown(R.id.offersSection) && home.items(R.id.homeOffersView) > 0)
        assertTrue(home.shown(R.id.recommendationsView) && home.text(R.id.recommendationsHeading).isNotEmpty())
        assertTrue(home.text(R.id.shopplus_banner_title).isNotEmpty())
        assertEquals("Box Hill", home.text(R.id.storeNameText))
        assertTrue(home.text(R.id.storeOpeningHoursText).isNotEmpty())
        // toInt() makes the assertion throw if the badge shows anything other than a plain number.
        assertTrue(home.shown(R.id.notification_unread_count) && home.text(R.id.notification_unread_count).toInt() > 0)

        // the bell opens the inbox
        home.requireView().findViewById<View>(R.id.headerNotificationButton).performClick()
        settle()
        // The bell replaces the home fragment in the same container, so the same lookup now finds
        // the inbox.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.contentFragment) is NotificationListFragment)
    }

    @Test
    fun recentlyViewedShowsTheStoredProductsUntilCleared() {
        // Two distinct products are added, so the list below is expected to hold exactly two rows.
        preferences.addRecentProduct("P1002")
        preferences.addRecentProduct("P1001")
        val home = home()
        assertTrue(home.shown(R.id.recentlyViewedView))
        assertEquals(2, home.items(R.id.recentlyViewedView))
        home.requireView().findViewById<View>(R.id.clearRecentlyViewedButton).performClick()
        settle()
        assertTrue(!home.shown(R.id.recentlyViewedView) && !home.shown(R.id.recentlyViewedHeadingContainer))
        // The stored value is compared character for character after clearing, so any change to
        // how the cleared list is encoded breaks this check.
        assertEquals("%5B\"\"%5D", preferences.recentProductsEncoded)
    }

    @Test
    fun popularCategoriesAreTheMarkedOnesInDisplayOrderUpToTheMaximum() {
        val home = home()
        // The link is built from the title, so a null title still yields a non-null link that ends
        // in the text null.
        fun item(title: String?, order: String?) = CategoryItem("https://www.retailer.example/c/x/$title", title, null, order)
        home.presenter.showCategories(listOf(item("E", "5"), item("B", "2"), item(null, "0"), item("A", "1"),
            item("D", "4"), item("F", "10"), item("C", "3"), item("Z", "")))
        // The orders are compared as numbers, not as text. As text, "10" would sort between "1"
        // and "2" and give A, F, B, C. As numbers, A to D (1 to 4) fill the four places, E (5) and
        // F (10) fall past the maximum, and the untitled item and Z with an empty order are left
        // out.
        assertEquals(listOf("A", "B", "C", "D"), home.categories())
        // none marked: the first ones with a title and a link, in the shop's order
        home.presenter.showCategories(listOf(item("Y", null), item(null, null), item("X", ""), item("W", null),
            item("V", null), item("U", null)))
        // An empty order counts as unmarked, like null. The untitled item is skipped, the first
        // four titled ones keep their list order, and U is dropped by the maximum.
        assertEquals(listOf("Y", "X", "W", "V"), home.categories())
        home.presenter.showCategories(emptyList())
        assertTrue(!home.shown(R.id.categoriesContainer))
        // A null list hides the container just as an empty one does.
        home.presenter.showCategories(null)
        assertTrue(!home.shown(R.id.categoriesContainer))
        // the search entry
        home.requireView().findViewById<View>(R.id.headerSearchButton).performClick()
        settle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.contentFragment) is SearchFragment)
    }

    @Test
    fun popularCategoriesOffHidesThemAndKeepsTheScanButton() {
        // Reflection puts the flag into the private map held in the field named defaults on the
        // remote config instance, before home(), so the screen reads false when it is created.
        FirebaseRemoteConfig::class.java.getDeclaredField("defaults").apply { isAccessible = true }
            .let { @Suppress("UNCHECKED_CAST") (it.get(FirebaseRemoteConfig.getInstance()) as MutableMap<String, String>)["popular_now_categories_enabled"] = "false" }
        val home = home()
        assertTrue(!home.shown(R.id.categoriesContainer) && !home.shown(R.id.homeCategoriesLayout))
        assertTrue(home.shown(R.id.headerScanBacodeButton))
    }

    @Test
    fun resumingAgainKeepsOneSetOfLocationObservers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        preferences.setWelcomeScreenSeen(true)
        // The activity is built through a Robolectric controller rather than launch(), so the test
        // can pause and resume it.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        val watched = listOf(LocationTracker.locationState, LocationTracker.readyState, LocationLiveData.getInstance(app))
        // The baseline is taken after the first settle, when the activity is fully resumed.
        val counts = watched.map { observers(it) }
        repeat(2) { screen.pause().resume(); settle() }
        // Equal counts after two pause and resume cycles mean each resume leaves as many observers
        // as the pause before it removed.
        assertEquals(counts, watched.map { observers(it) })
    }
}

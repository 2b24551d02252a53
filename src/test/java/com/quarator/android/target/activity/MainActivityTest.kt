/*
 * Drives MainActivity's bottom navigation, deep links and badges against the stub shop server. The
 * main helper marks the welcome screen seen before launching. current reads the fragment in the
 * content container, and tap clicks a bottom-bar child and settles. badge reads the second child
 * of a tab's view as its count text.
 */
package com.quarator.android.target.activity

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.fragments.CategoryFragment
import com.quarator.android.target.activity.fragments.ContentPageFragment
import com.quarator.android.target.activity.fragments.HomeFragment
import com.quarator.android.target.activity.fragments.ProductDetailsFragment
import com.quarator.android.target.background.TargetFirebaseMessagingService
import com.quarator.android.target.data.repo.FavouritesRepository
import com.quarator.android.target.domain.BasketResponse
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent

class MainActivityTest : AppTest() {

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        return launch(MainActivity::class.java, intent)
    }

    private fun MainActivity.current() = supportFragmentManager.findFragmentById(R.id.contentFragment)

    private fun MainActivity.tap(tab: Int) {
        findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(tab).performClick()
        settle()
    }

    /**
     * This depends on the bar's internal layout: child 1 of each tab view must be its badge
     * TextView.
     */
    private fun MainActivity.badge(tab: Int) =
        ((findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(tab) as ViewGroup).getChildAt(1) as TextView).text.toString()

    @Test
    fun eachTabKeepsItsOwnBackStack() {
        val main = main()
        assertTrue(main.current() is HomeFragment)
        // Five tabs. These tests use tab 1 for categories, tab 2 for favourites and tab 3 for the
        // basket.
        assertEquals(5, main.findViewById<AHBottomNavigation>(R.id.bottomBar).childCount)
        main.tap(1)
        assertTrue(main.current() is CategoryFragment)
        main.openContentPage(server + "help", "Help")
        settle()
        val help = main.current()
        assertTrue(help is ContentPageFragment)
        main.tap(0)
        assertTrue(main.current() is HomeFragment)
        main.tap(1)
        // An identity check: returning to tab 1 shows the very same fragment instance, so the tab
        // kept its stack.
        assertTrue(main.current() === help)
        main.openContentPage(server + "delivery", "Delivery")
        settle()
        // Back pops the delivery page off tab 1's stack and shows the help page again.
        main.onBackPressed()
        settle()
        assertTrue(main.current() === help)
        // tapping the tab shown goes back to its root
        main.tap(1)
        assertTrue(main.current() is CategoryFragment)
        // back at a tab's root returns to the tab visited before, and from the last root leaves
        main.onBackPressed()
        settle()
        assertTrue(main.current() is HomeFragment)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aDeepLinkOrATappedNotificationLandsOnItsScreen() {
        val link = "https://www.retailer.example/p/linen-summer-dress/P1003"
        val main = main(Intent(app, MainActivity::class.java).setData(Uri.parse(link)))
        val page = main.current() as ProductDetailsFragment
        // The link reaches the product page unchanged, as its web_url argument.
        assertEquals(link, page.requireArguments().getString("web_url"))
        main.onBackPressed()
        settle()
        // Back from a deep-linked page lands on home, not outside the app.
        assertTrue(main.current() is HomeFragment)
        // a notification's link (stubs/shopserver/data/notifications.json) to a category
        val fromPush = main(Intent(app, MainActivity::class.java).setData(Uri.parse("https://www.retailer.example/c/men/M200"))
            .putExtra(TargetFirebaseMessagingService.argFromPushKey, true))
        // Only the class name prefix is checked, not the exact fragment type.
        assertTrue(fromPush.current()!!.javaClass.simpleName.startsWith("ProductList"))
    }

    @Test
    fun badgesFollowTheBasketAndFavourites() {
        // A stored count of 3 is shown on the basket badge right at launch.
        preferences.saveBasket("", 3)
        val main = main()
        assertEquals("3", main.badge(3))
        EventBus.getDefault().post(BasketResponse().apply { setBasketId("b1"); totalUnitQty = 120 })
        // A basket answer posted on the EventBus updates both the badge and the stored count.
        // Counts above 99 show as 99+, so 120 is stored but shows as "99+".
        assertEquals("99+", main.badge(3))
        assertEquals(120, preferences.basketItemCount)
        val favourites = KoinJavaComponent.get(FavouritesRepository::class.java)
        favourites.add("P1003-SAG-10", "P1003")
        settle()
        // The favourites badge matches the repository's current list size once the add has
        // settled.
        assertEquals(favourites.getFavourites().value!!.size.toString(), main.badge(2))
        assertTrue(main.badge(2).isNotEmpty())
    }
}

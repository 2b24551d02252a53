/*
 * Robolectric tests of the offers screens. The first opens OffersFragment from the home screen's
 * more-offers button and picks a group. It checks that OffersFragment2 lists that group's
 * products, then sorts them by price through the sort bottom sheet. The second starts
 * OffersFragment with a category key and expects it to go straight to that group's products. The
 * helpers read product names from the attached rows of the shared list id that both fragments use.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.views.ProductItemView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.fakes.RoboMenuItem

/** The discount groups from the home screen, a group's products, and their sorting. */
class OffersFragmentTest : AppTest() {

    private fun main(): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        return launch(MainActivity::class.java)
    }

    private fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.contentFragment)!!

    /**
     * Reads only the attached rows and casts each one to ProductItemView, so this helper works
     * only on the product screen, not on the group list.
     */
    private fun names(offers: View): List<String> {
        val rows = offers.findViewById<RecyclerView>(R.id.rv_fragment_offers)
        return (0 until rows.childCount).map { (rows.getChildAt(it) as ProductItemView) }
            .map { it.findViewById<TextView>(R.id.product_name).text.toString() }
    }

    @Test
    fun groupsThenAGroupsProductsSorted() {
        val main = main()
        main.findViewById<View>(R.id.moreOffersButton).performClick()
        settle()
        val groups = current(main) as OffersFragment
        val rows = groups.requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers)
        // Five groups are counted from the adapter, but only the first two attached rows are read
        // for their titles.
        assertEquals(5, rows.adapter!!.itemCount)
        assertEquals(listOf("Women", "Men"), (0 until 2).map { rows.getChildAt(it).findViewById<TextView>(R.id.text_offer_category_title).text.toString() })

        // the chosen group reaches the next screen through the shared view model, best offers first
        groups.requireView().findViewById<RecyclerView>(R.id.rv_fragment_offers).getChildAt(0)
            .findViewById<View>(R.id.text_offer_category_title).performClick()
        settle()
        val products = current(main) as OffersFragment2
        assertEquals(listOf("Cotton Crew Neck Tee", "Linen Summer Dress"), names(products.requireView()))

        // The menu item is a RoboMenuItem passed straight to the handler, so no options menu has
        // to be inflated.
        products.onOptionsItemSelected(RoboMenuItem(R.id.action_sort))
        settle()
        (main.supportFragmentManager.findFragmentByTag("bottomSheet") as SortBottomSheet2).requireView()
            .findViewById<View>(R.id.bottom_sheet_price_high_to_low).performClick()
        settle()
        // Sorting high to low reverses the two products from their first order.
        assertEquals(listOf("Linen Summer Dress", "Cotton Crew Neck Tee"), names(products.requireView()))
        // a sort sheet open when the screen is rebuilt (a rotation) closes
        products.onOptionsItemSelected(RoboMenuItem(R.id.action_sort))
        settle()
        // The screen is recreated while the sort sheet is open; the test expects this to finish
        // without an exception and asserts nothing after it.
        main.recreate()
        settle()
    }

    @Test
    fun aCategoryLinkOpensItsGroupDirectly() {
        val main = main()
        // OffersFragment is created with the key home and is expected to be replaced at once by
        // that group's product list.
        main.startFragment(OffersFragment.newInstance("home"), true)
        settle()
        val products = current(main) as OffersFragment2
        assertEquals(listOf("Stoneware Dinner Plate Set", "Queen Quilt Cover Set"), names(products.requireView()))
    }
}

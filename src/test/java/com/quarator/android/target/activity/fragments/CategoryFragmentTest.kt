/*
 * Checks the categories tab. Its rows list the shop's category names in order, and tapping a row
 * replaces the content with that category's product list, titled with the category's name.
 * MainActivity is launched on its default tab before tab 1 is opened.
 */
package com.quarator.android.target.activity.fragments

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.views.ToolbarTitleView
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryFragmentTest : AppTest() {

    @Test
    fun theCategoriesTabListsTheShopsCategoriesAndOpensTheirProducts() {
        preferences.setWelcomeScreenSeen(true)
        // the home tab, shown first, keeps the categories the shop sent
        val main = launch(MainActivity::class.java)
        // Child index 1 of the bottom bar is the categories tab.
        main.findViewById<AHBottomNavigation>(R.id.bottomBar).getChildAt(1).performClick()
        settle()
        val categories = main.supportFragmentManager.findFragmentById(R.id.contentFragment) as CategoryFragment
        val box = categories.requireView().findViewById<LinearLayout>(R.id.categoriesContainer)
        val rows = (0 until box.childCount).map { box.getChildAt(it) }
        assertEquals(listOf("Women", "Men", "Kids", "Home", "Toys"), rows.map { it.findViewById<TextView>(R.id.titleView).text.toString() })

        // Row 1 is Men in the order asserted above, which matches the product count and the title
        // checked next.
        rows[1].performClick()
        settle()
        val list = main.supportFragmentManager.findFragmentById(R.id.contentFragment) as ProductListFragment2
        // the shop has three products in Men, and the list is titled with the category's name
        assertEquals(3, list.requireView().findViewById<RecyclerView>(R.id.rv_plp_products).adapter!!.itemCount)
        assertEquals("Men", main.findViewById<ToolbarTitleView>(R.id.toolbar_custom_title_content).title.text.toString())
    }
}

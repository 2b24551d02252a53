/*
 * Robolectric tests of the native product list opened from shop links through the category URL
 * interceptor chain. open() launches MainActivity once and routes every further link through the
 * same activity, returning the ProductListFragment2 it shows. shown() lays the list out at a fixed
 * height so its rows get bound, which is what makes the list load its next page. Recursive view
 * walkers find the texts and the controls of a given type inside rows and in the sort, filter and
 * category sheets, which are looked up by tag.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductListFragment2Test : AppTest() {

    /**
     * Set lazily by the first open(); every later link in a test opens in this same activity.
     */
    private lateinit var main: MainActivity

    private fun current() = main.supportFragmentManager.findFragmentById(R.id.contentFragment)

    /** Opens a shop link the way the home screen's links do. */
    private fun open(url: String): ProductListFragment2 {
        if (!::main.isInitialized) {
            preferences.setWelcomeScreenSeen(true)
            main = launch(MainActivity::class.java)
        }
        // The category handler picks the screen for the link; the cast below fails if it chose any
        // other.
        UrlInterceptorChain.createCategoryHandler(main).intercept(main, main, WebUrl(url))
        settle()
        return current() as ProductListFragment2
    }

    private fun ProductListFragment2.list() = requireView().findViewById<RecyclerView>(R.id.rv_plp_products)
    private fun ProductListFragment2.count() = list().adapter!!.itemCount
    /**
     * Joins every text in the first bound row, so a check can search it for the product name.
     */
    private fun ProductListFragment2.firstTile() = texts(shown().getChildAt(0)).joinToString(" ")

    /** The list as the screen shows it: binding its rows is what asks for the next page. */
    private fun ProductListFragment2.shown(): RecyclerView {
        // The height is large enough that binding reaches the end of the first page.
        laidOut(list(), height = 1600)
        settle()
        return list()
    }

    /**
     * Depth-first: collects the text of each TextView in child order and skips other leaf views.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> all(view: View, type: Class<T>): List<T> = when {
        // A matching view is returned alone and its own children are not searched.
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
        else -> emptyList()
    }

    /**
     * The cast assumes every sheet in these tests is a DialogFragment.
     */
    private fun sheet(tag: String) = (main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    private fun ProductListFragment2.tap(button: Int) {
        requireView().findViewById<View>(button).performClick()
        settle()
    }

    @Test
    fun brandCategoryAndSearchLinksListTheirProducts() {
        assertEquals(7, open("https://www.retailer.example/b/playtime").count())
        assertEquals(3, open("https://www.retailer.example/c/women/W100").count())
        assertEquals(2, open("https://www.retailer.example/search?text=rain").count())
        // a list the native screen can't show opens as the shop's web page
        UrlInterceptorChain.createCategoryHandler(main).intercept(main, main, WebUrl("https://www.retailer.example/collection/summer"))
        settle()
        // Such links fall back to ProductListFragment, which carries the link in its web_url
        // argument.
        assertEquals("https://www.retailer.example/collection/summer", (current() as ProductListFragment).requireArguments().getString("web_url"))
    }

    @Test
    fun theNextPageLoadsAtTheEndAndASortStartsAgain() {
        // every product: more than one page
        val list = open("https://www.retailer.example/search?sort=relevance")
        // 12 is the first page. After shown() binds the rows, the count grows to 17 as the next
        // page is added.
        assertEquals(12, list.count())
        list.shown()
        assertEquals(17, list.count())
        list.tap(R.id.btn_plp_sort)
        all(sheet("bottomSheet_sort"), TextView::class.java).first { it.text == "Price: high to low" }.performClick()
        settle()
        // The first tile's text is passed as the assertion message, so a failure shows what was
        // listed first instead.
        assertTrue(list.firstTile(), list.firstTile().contains("Waterproof Hiking Jacket"))
    }

    @Test
    fun filtersAndTheCategorySheetNarrowTheList() {
        val list = open("https://www.retailer.example/search?text=set")
        // The unfiltered count of the search, used below as the upper bound.
        val all = list.count()
        list.tap(R.id.btn_plp_filter)
        all(sheet("bottomSheet_filter"), CheckBox::class.java).first { it.text.startsWith("Nordic Home") }.performClick()
        settle()
        // The range 1 until all asserts that the filter leaves a list that is neither empty nor
        // the whole list.
        assertTrue(list.count() in 1 until all)
        // reset goes back to the search's list
        list.tap(R.id.btn_plp_filter)
        sheet("bottomSheet_filter").findViewById<View>(R.id.btn_bottom_sheet_plp_options_clear).performClick()
        settle()
        assertEquals(all, list.count())

        // the category sheet opens the chosen sub-category
        list.tap(R.id.btn_plp_category)
        all(sheet("bottomSheet_category"), TextView::class.java).first { it.text == "Toys" }.performClick()
        settle()
        val toys = current() as ProductListFragment2
        // Identity inequality proves the sub-category opened a new fragment instead of refiltering
        // the old one.
        assertTrue(toys !== list && toys.count() in 1 until all)
    }
}

/*
 * Drives the search page inside a launched MainActivity: each test seeds the saved search history,
 * opens the page from the header's search button, then acts on its views and checks visibility,
 * list sizes, the stored history and which fragment fills the content container. search() must run
 * first, since current() reads the main field it sets, and settle() follows each action so queued
 * main-looper work runs before anything is asserted.
 */
package com.quarator.android.target.activity.fragments

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class SearchFragmentTest : AppTest() {

    private lateinit var main: MainActivity

    /**
     * Returns whatever fragment now fills the content container, so after a navigation it is the
     * new screen and no longer the search page.
     */
    private fun current() = main.supportFragmentManager.findFragmentById(R.id.contentFragment)

    /** The search page, opened from the home screen's search icon. */
    private fun search(): SearchFragment {
        preferences.setWelcomeScreenSeen(true)
        main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.headerSearchButton).performClick()
        settle()
        return current() as SearchFragment
    }

    private fun SearchFragment.shown(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE
    private fun SearchFragment.items(id: Int) = requireView().findViewById<RecyclerView>(id).adapter?.itemCount ?: 0
    /**
     * Clicks a button on the newest dialog, so it only works after the click that opened that
     * dialog.
     */
    private fun confirm(button: Int) = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(button).performClick()

    @Test
    fun recentSearchesPopularProductsAndSuggestions() {
        // History is one comma-joined string with a trailing comma; this one is expected to show
        // as two recent rows.
        preferences.searchTextHistory = "jeans,candle,"
        val page = search()
        assertTrue(page.shown(R.id.recent_search_recycler_view))
        assertEquals(2, page.items(R.id.recent_search_recycler_view))
        assertTrue(page.shown(R.id.popular_products_container) && page.items(R.id.product_list) > 0)

        // suggestions once typing pauses
        page.requireView().findViewById<EditText>(R.id.search_box).setText("pla")
        // Advancing the paused main looper by a second lets a delayed suggestion request fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle()
        assertTrue(page.shown(R.id.search_suggestions_view) && !page.shown(R.id.recent_search_recycler_view))
        assertTrue(page.items(R.id.search_suggestions_view) > 0)

        // a search entered goes to the top of the recent ones and lists its products
        page.requireView().findViewById<EditText>(R.id.search_box).apply {
            setText("Teddy")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        settle()
        // The new entry is lower-cased and put in front: "Teddy" on top of "jeans,candle," gives
        // "teddy,jeans,candle,".
        assertEquals("teddy,jeans,candle,", preferences.searchTextHistory)
        assertTrue(current() is ProductListFragment2)
    }

    @Test
    fun clearingRecentSearchesAsksFirst() {
        preferences.searchTextHistory = "jeans,candle,"
        val page = search()
        page.requireView().findViewById<View>(R.id.recent_search_clear).performClick()
        // Cancelling leaves the history unchanged, so the same clear button is pressed again and
        // this time confirmed.
        confirm(DialogInterface.BUTTON_NEGATIVE)
        settle()
        assertEquals("jeans,candle,", preferences.searchTextHistory)
        page.requireView().findViewById<View>(R.id.recent_search_clear).performClick()
        confirm(DialogInterface.BUTTON_POSITIVE)
        settle()
        assertTrue(preferences.searchTextHistory.isNullOrEmpty())
        assertTrue(!page.shown(R.id.recent_search_recycler_view))
    }

    @Test
    fun theScanButtonOpensTheScanner() {
        val page = search()
        page.requireView().findViewById<View>(R.id.scanEntryBtn).performClick()
        settle()
        assertTrue(current() is ProductScannerFragment)
    }
}

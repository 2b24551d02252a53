/*
 * Puts the product list, favourites and notifications adapters into RecyclerViews built in code
 * inside a launched MainActivity, and fills them with data fetched from the test server through
 * the TargetService from Koin. show() scrolls to a position and lays the list out at 1080 by 4000
 * pixels so that view holders exist for findViewHolderForAdapterPosition. It must be called again
 * after every data change before rows are read. The tests check item counts, the view type at each
 * position, the text on bound rows, and the listener calls that clicks produce.
 */
package com.quarator.android.target.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.AppTest
import com.quarator.android.target.R
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.domain.Favourite
import com.quarator.android.target.domain.Notification
import com.quarator.android.target.domain.PLPListItem
import com.quarator.android.target.domain.PLPProduct
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.views.ErrorFooterView
import com.quarator.android.target.views.FavouriteItemView
import com.quarator.android.target.views.HeaderItemView
import com.quarator.android.target.views.ProductTileView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import java.text.SimpleDateFormat
import java.util.Date

/** The lists' rows and view types, with data from the shop replacement, shown in a laid-out list. */
class AdaptersTest : AppTest() {

    /**
     * Looked up from Koin on each access, so it returns whichever TargetService the test setup
     * registered.
     */
    private val service get() = KoinJavaComponent.get(TargetService::class.java)

    private fun host(): MainActivity {
        preferences.setWelcomeScreenSeen(true)
        return launch(MainActivity::class.java)
    }

    private fun RecyclerView.show(at: Int = 0): RecyclerView {
        scrollToPosition(at)
        // A 4000-pixel-tall layout leaves room for many rows, so the positions read below are
        // bound.
        return laidOut(this, 1080, 4000)
    }

    @Test
    fun productListEndsWithOneFooterAndSkipsAPageAlreadyShown() {
        val main = host()
        val products = service.getCategoryProducts("W100").execute().body()!!.products()!!
        assertTrue(products.isNotEmpty())
        val adapter = PLPAdapter(main, main, object : PLPAdapter.PLPAdapterListener {
            override fun onRetryRequested() {}
            override fun onProductClicked(product: PLPProduct, productIndex: Int?) {}
        }, PLPAdapter.BottomReachedListener {})
        val list = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main); this.adapter = adapter }.show()
        adapter.updateItems(products.toMutableList<PLPListItem>())
        list.show()
        // Two footer errors in a row leave a single footer carrying the second message, so the
        // count is products plus one and the footer reads "Still offline".
        adapter.showFooterError("Couldn't load more")
        adapter.showFooterError("Still offline")
        // Scrolling to position products.size, the last one, brings the footer into the laid-out
        // range.
        list.show(products.size)
        assertEquals(products.size + 1, adapter.itemCount)
        assertEquals(ProductTileView.getViewType(), adapter.getItemViewType(0))
        assertEquals(ErrorFooterView.getViewType(), adapter.getItemViewType(products.size))
        val footer = list.findViewHolderForAdapterPosition(products.size)!!.itemView
        assertEquals("Still offline", footer.findViewById<TextView>(R.id.txt_plp_error_footer_msg).text.toString())
        adapter.removeFooter()
        list.show()
        assertEquals(products.size, adapter.itemCount)
        // the same page again is skipped; an empty one clears the list
        adapter.updateItems(products.toMutableList<PLPListItem>())
        assertEquals(products.size, adapter.itemCount)
        adapter.updateItems(mutableListOf())
        assertEquals(0, list.show().adapter!!.itemCount)
    }

    @Test
    fun favouritesAndNotificationsShowTheirRows() {
        // Favourites are fetched with the session cookie, so logging in must come first.
        logIn()
        val main = host()
        val favourites: List<Favourite> = service.getFavourites("targetToken=" + preferences.targetToken, emptyList()).execute().body()!!
        assertTrue(favourites.isNotEmpty())
        val clicked = mutableListOf<Any>()
        val adapter = FavouritesAdapter(main, main, object : FavouritesAdapter.FavouritesListener {
            override fun onFavouriteClicked(favourite: Favourite) { clicked.add(favourite) }
            override fun onHeaderClicked() {}
        })
        val list = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main); this.adapter = adapter }
        // signed out: a header above the saved products; signed in: the products only
        adapter.appendItems(favourites)
        list.show()
        assertEquals(favourites.size + 1, adapter.itemCount)
        assertEquals(listOf(HeaderItemView.getViewType()) + favourites.map { FavouriteItemView.getViewType() },
            (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf<Any>(favourites[0]), clicked)
        adapter.clearItems()
        // After clearItems, setItems lists the favourites with no header.
        adapter.setItems(favourites.toMutableList())
        list.show()
        assertEquals(favourites.size, adapter.itemCount)
        assertEquals(FavouriteItemView.getViewType(), adapter.getItemViewType(0))

        val format = SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ")
        // Builds an expiry timestamp the given number of days from now, at 86,400,000 ms per day.
        fun inDays(days: Int) = format.format(Date(System.currentTimeMillis() + days * 86_400_000L))
        val opened = mutableListOf<String>()
        val notifications = NotificationsAdapter(main, main, object : NotificationsAdapter.NotificationListener {
            override fun onNotificationOpen(notification: Notification) { opened.add("open " + notification.id) }
            override fun onNotificationOptions(notification: Notification) { opened.add("delete " + notification.id) }
        })
        val inbox = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main); this.adapter = notifications }
        notifications.updateNotifications(listOf(Notification("n1", "Spring sale", null, inDays(3), null, null),
            Notification("n2", "Last week's deal", null, inDays(-3), null, null), Notification("n3", "News", null, null, null, null)))
        inbox.show()
        fun row(i: Int) = inbox.findViewHolderForAdapterPosition(i)!!.itemView
        fun expiry(i: Int) = row(i).findViewById<TextView>(R.id.notification_expiry).text.toString()
        assertEquals("Expires in 3 Days", expiry(0))
        assertEquals(expiry(2), expiry(1))
        row(1).performClick()
        // The row tap reports an open and the options tap reports a delete, both for n2.
        row(1).findViewById<View>(R.id.options).performClick()
        assertEquals(listOf("open n2", "delete n2"), opened)
        // Updating with a shorter list replaces the rows rather than adding to them.
        notifications.updateNotifications(listOf(Notification("n3", "News", null, null, null, null)))
        inbox.show()
        assertEquals(1, notifications.itemCount)
        assertEquals("News", row(0).findViewById<TextView>(R.id.notification_name).text.toString())
    }
}

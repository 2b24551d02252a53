/*
 * A horizontal row whose fixed labels come from StringResources. setStore fills in the store and
 * swaps the progress bar for the details, and showLoading swaps them back. The notification badge
 * has separate show and hide calls for its background and its count, so callers set each part.
 */
package com.quarator.android.target.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.support.StringResources

/**
 * Home screen's store row: the chosen store with its opening status, a link to all stores, and the
 * unread notification count.
 */
class HomeStoreDetailsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: DetailsListener? = null
    private var storeId: String? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        inflate(context, R.layout.view_home_store_details, this)
        findViewById<TextView>(R.id.storeContextText).text = StringResources.getMessage("HomeNearestStore")
        findViewById<TextView>(R.id.findStoreButtonText).text = StringResources.getMessage("HomeAllStores")
        // storeId is null until setStore, so taps on the details before then are dropped.
        findViewById<View>(R.id.storeDetails).setOnClickListener { storeId?.let { listener?.onStoreSelected(it) } }
        // Always reports, whether or not a store has been set.
        findViewById<View>(R.id.findStoreButton).setOnClickListener { listener?.onAllStoresSelected() }
    }

    interface DetailsListener {
        fun onAllStoresSelected()
        fun onStoreSelected(storeId: String)
    }

    fun setListener(listener: DetailsListener) {
        this.listener = listener
    }

    /**
     * The id is kept for later taps, and the name and status are shown as given.
     */
    fun setStore(id: String, name: String, openingStatus: String) {
        storeId = id
        findViewById<TextView>(R.id.storeNameText).text = name
        findViewById<TextView>(R.id.storeOpeningHoursText).text = openingStatus
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<View>(R.id.storeDetails).visibility = View.VISIBLE
    }

    fun showLoading() {
        // INVISIBLE, not GONE, keeps the details' space, so the row keeps its size while loading.
        findViewById<View>(R.id.storeDetails).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }

    fun showNotifications() {
        // This shows only the badge background; the count has its own show and hide calls.
        findViewById<View>(R.id.notification_background).visibility = View.VISIBLE
    }

    fun hideNotifications() {
        findViewById<View>(R.id.notification_background).visibility = View.GONE
    }

    fun setNotificationUnreadCount(count: String) {
        // Takes text and not a number, so the caller decides the format; the count's visibility is
        // not changed here.
        findViewById<TextView>(R.id.notification_unread_count).text = count
    }

    fun showUnreadCount() {
        findViewById<View>(R.id.notification_unread_count).visibility = View.VISIBLE
    }

    fun hideUnreadCount() {
        findViewById<View>(R.id.notification_unread_count).visibility = View.GONE
    }
}

/*
 * Lists stores in a RecyclerView and fills each row from local data plus a network lookup.
 * setStores replaces the list and posts a refresh. Each bind writes the name, address and, when
 * location is ready, the distance, then starts loadOpenStatus to fetch the opening status and
 * colour. Row taps and direction taps go to the StoreListener.
 */
package com.quarator.android.target.adapters

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarator.android.target.R
import com.quarator.android.target.domain.StoreDetails
import com.quarator.android.target.domain.StoreWithDetail
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.StoreHoursHelper
import org.joda.time.Instant
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class StoreAdapter(val context: Context, private val listener: StoreListener) : RecyclerView.Adapter<StoreAdapter.StoreViewHolder>(), KoinComponent {
    /**
     * Both are injected lazily through Koin; storeApi serves the per-row detail requests and
     * appPreferences supplies the stored last location.
     */
    private val storeApi: TargetService by inject()
    private val appPreferences: AppPreferences by inject()

    inner class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = view.findViewById(R.id.txt_store_item_name)
        private val addressView: TextView = itemView.findViewById(R.id.txt_store_item_address)
        private val openView: TextView = itemView.findViewById(R.id.txt_store_item_open)
        private val distanceView: TextView = itemView.findViewById(R.id.txt_store_item_distance)

        fun bind(store: StoreWithDetail, listener: StoreListener) {
            nameView.text = store.storeName
            // The address is the street and locality joined by a comma; a row without an address
            // is cleared so a recycled row drops the earlier store's text.
            if (store.store.address != null) {
                addressView.text = "${store.store.address?.streetAddress}, ${store.store.address?.locality}"
            } else {
                addressView.text = ""
            }
            // Status and distance text are blanked first, so a recycled row never shows the
            // previous store's text while the new status loads or when location is unavailable.
            openView.text = ""
            loadOpenStatus(store.store.storeId, openView)
            distanceView.text = ""
            if (LocationTracker.instance.isLocationReady(context.applicationContext)) {
                appPreferences.lastLocation?.let {
                    distanceView.text = "${AppUtils.formatDistance(store.distanceFrom(it))} away"
                }
            }

            // Both listeners are set again on every bind, replacing those of the row's previous
            // store.
            itemView.setOnClickListener { listener.onStoreSelected(store) }
            itemView.findViewById<ImageButton>(R.id.btn_store_item_direction).setOnClickListener { listener.onDirectionsRequested(store) }
        }
    }

    interface StoreListener {
        fun onStoreSelected(store: StoreWithDetail)
        fun onDirectionsRequested(store: StoreWithDetail)
    }

    /**
     * Starts empty; only setStores replaces it.
     */
    private var stores: List<StoreWithDetail> = ArrayList()

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        holder.bind(stores[position], listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        val view = LayoutInflater.from(context).inflate(2131558615, parent, false)
        return StoreViewHolder(view)
    }

    override fun getItemCount(): Int {
        return stores.size
    }

    /**
     * A null list keeps the current stores, but the refresh is still posted; posting defers
     * notifyDataSetChanged to a later pass of the current thread's looper.
     */
    fun setStores(newStores: List<StoreWithDetail>?) {
        if (newStores != null) {
            stores = newStores
        }
        Handler().post { notifyDataSetChanged() }
    }

    private fun loadOpenStatus(storeId: String?, view: TextView) {
        // The row notes which store it shows, so a late answer for a store the recycled row no
        // longer shows is dropped.
        view.tag = storeId
        storeApi.getStoreDetails(storeId).enqueue(object : Callback<StoreDetails> {

            override fun onFailure(call: Call<StoreDetails>, t: Throwable) {
                Timber.e(t)
            }

            override fun onResponse(call: Call<StoreDetails>, response: Response<StoreDetails>) {
                // Failed or empty responses leave the blank status in place; failures are only
                // logged.
                if (response.isSuccessful && response.body() != null && view.tag == storeId) {
                    val status = formatStoreText(response.body())
                    view.setTextColor(getOpenStatusColor(status))
                    view.text = status
                }
            }
        })
    }

    private fun getOpenStatusColor(status: String?) : Int {
        // The check is case-sensitive: a non-null status without Open, even an empty one, gets the
        // first colour, while null or a status containing Open gets the second.
        if (status != null && !status.contains("Open")) {
            return context.resources.getColor(2131034416)
        }
        return context.resources.getColor(2131034387)
    }

    /**
     * Returns the helper's opening status for the current instant, or an empty string when the
     * details or the helper's result are null.
     */
    private fun formatStoreText(details: StoreDetails?): String {
        var status = ""
        if (details != null) {
            status = StoreHoursHelper.getOpeningStatus(context, details, Instant.now()) ?: ""
        }
        return status
    }
}

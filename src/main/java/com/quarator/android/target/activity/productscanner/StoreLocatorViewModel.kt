/*
 * Backs a store-locator screen. It lists stores nearest to a given or last-tracked location
 * through the Koin-injected StoreLocator and searches suburbs through SuburbRepository. The chosen
 * store is kept in a LiveData, while the chosen suburb and query text are plain fields. Suburb
 * searches replace the suburbResults reference instead of posting into it, so a caller must call
 * getSuburbs() again after searchSuburbs or resetSuburbResults to observe the new results.
 * Per-store details come from StoreRepository as LiveData.
 */
package com.quarator.android.target.activity.productscanner

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.quarator.android.target.data.repo.StoreRepository
import com.quarator.android.target.data.repo.SuburbRepository
import com.quarator.android.target.domain.StoreDetails
import com.quarator.android.target.domain.StoreWithDetail
import com.quarator.android.target.domain.Suburb
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.stores.StoreLocator
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

class StoreLocatorViewModel(private val app: Application) : AndroidViewModel(app), KoinComponent {
    private val suburbRepository: SuburbRepository
    private val storeDetailsRepository: StoreRepository
    var searchQuery: String
        private set
    private val storeLiveDataLazy = lazy { MutableLiveData<StoreWithDetail>() }
    /**
     * Resolved from Koin only on the first read of storeRepository, so constructing the ViewModel
     * does not touch the StoreLocator.
     */
    private val storeRepositoryLazy = inject<StoreLocator>()
    /**
     * Reassigned, not updated; observers attached to an earlier LiveData never see later search
     * results.
     */
    private var suburbResults: LiveData<List<Suburb>>
    var selectedSuburb: Suburb? = null
        private set

    private val storeRepository: StoreLocator
        get() = storeRepositoryLazy.value


    init {
        suburbRepository =
            SuburbRepository(app)
        storeDetailsRepository =
            StoreRepository(app)
        suburbResults = MutableLiveData<List<Suburb>>()
        searchQuery = ""
    }

    fun resetSuburbResults() {
        suburbResults = MutableLiveData<List<Suburb>>()
    }

    fun getStoreDetails(storeId: String): LiveData<StoreDetails> {
        return storeDetailsRepository.getStoreDetails(storeId)
    }

    val currentLatLng: LatLng
        get() {
            // Throws NullPointerException when LocationTracker has no last location yet, so
            // callers must check that a location exists first.
            val currentLocation =
                LocationTracker.instance.lastLocation!!
            return LatLng(
                currentLocation.latitude, LocationTracker.instance.lastLocation!!.longitude
            )
        }

    /**
     * An explicit searchLocation wins over the tracked user location, and the result is null only
     * when neither exists. With count 3 and 10 known stores, the 3 nearest are returned; fewer
     * stores or count 0 give a shorter or empty list.
     */
    fun getNearbyStores(count: Int, searchLocation: Location?): List<StoreWithDetail>? {
        if (searchLocation != null) {
            return storeRepository.getStoresSortedByDistance(searchLocation)
                .take(count)
                .map { it.toStoreandDetail() }
        }
        val userLocation =
            LocationTracker.instance.lastLocation
        if (userLocation != null) { //we have a user location
            Timber.d(
                "Last location is " + userLocation.latitude + " - " + userLocation.longitude
            )
            return storeRepository.getStoresSortedByDistance(userLocation)
                .take(count)
                .map { it.toStoreandDetail() }
        }
        return null
    }

    fun getSelectedStoreLiveData(): MutableLiveData<StoreWithDetail> {
        return storeLiveDataLazy.value
    }

    /**
     * Snapshot of the LiveData's current value, not an observation; it is empty until the locator
     * has loaded stores.
     */
    val storesList: List<StoreWithDetail> get() {
        return storeRepository.getStoresLiveData().value?.map { it.toStoreandDetail() } ?: emptyList()
    }

    fun getSuburbs(): LiveData<List<Suburb>> {
        return suburbResults
    }

    fun searchSuburbs(qry: String) {
        // A blank query such as "  " skips the repository and swaps in a fresh empty LiveData.
        if (qry.trim().length > 0) {
            suburbResults = suburbRepository.getSuburbs(qry)
        } else {
            resetSuburbResults()
        }
    }

    /**
     * A null argument leaves the previous query in place.
     */
    fun setSearchQuery(qry: String?) {
        if (qry != null) {
            searchQuery = qry
        }
    }

    fun selectStore(store: StoreWithDetail) {
        // Mutates the passed store, discarding any detail it carried, before publishing it to
        // observers.
        store.detail = StoreDetails()
        getSelectedStoreLiveData().value = store
    }

    fun selectStoreById(storeId: String) {
        // An unknown id leaves the current selection unchanged.
        val store = storeRepository.findStoreById(storeId)
        if (store != null) {
            selectStore(store.toStoreandDetail())
        }
    }

    fun setSelectedSuburb(selectedSuburb: Suburb) {
        this.selectedSuburb = selectedSuburb
    }
}

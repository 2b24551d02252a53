/*
 * Keeps the store list in a LiveData, seeding it at construction from JSON bundled as a raw
 * resource and then starting a forced network refresh. Nearest-store, distance and id lookups all
 * read the LiveData's current value, so they see whichever list was set last, bundled or fetched.
 * A refresh runs in GlobalScope, chooses stores() or cachedStores(), and replaces the list only on
 * a successful response that carries stores. The completion callback fires on failure and on every
 * response. The TargetService is resolved from the Koin root scope on first use.
 */
package com.quarator.android.target.stores

import android.content.Context
import android.location.Location

import androidx.lifecycle.MutableLiveData

import com.quarator.android.target.R
import com.quarator.android.target.domain.Store
import com.quarator.android.target.domain.StoresResponse
import com.quarator.android.target.support.ShopUtils

import com.squareup.moshi.Moshi

import java.io.BufferedReader

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.KoinComponent

import retrofit2.Call
import retrofit2.Response

import timber.log.Timber

class StoreLocator(private val context: Context) : KoinComponent {

    /**
     * StoreServiceProvider is the lazy initializer, so the service is fetched from Koin inside the
     * first refresh coroutine rather than at construction.
     */
    private val storeService: TargetService by lazy(StoreServiceProvider(getKoin()._scopeRegistry.rootScope, null, null))
    private val storesLiveData: MutableLiveData<List<Store>> = MutableLiveData()

    init {
        // Bundled stores are set before the refresh so queries have data while the network call is
        // pending; setting the value directly requires the main thread.
        val storesResponse = loadBundledStores()
        storesResponse?.let { response ->
            response.stores?.let {
                storesLiveData.value = it.toList()
            }
        }
        refreshStores(true, EmptyCallback)
    }

    private fun getService() : TargetService {
        return storeService
    }

    /**
     * A JSON body that parses to null yields null here and leaves the list unset; lenient()
     * accepts non-strict JSON.
     */
    private fun loadBundledStores(): StoresResponse? {
        val stream = context.resources.openRawResource(R.raw.stores_response)
        val jsonString = stream.bufferedReader().use(BufferedReader::readText)
        val moshi = ShopUtils.getKoin()._scopeRegistry.rootScope.get<Moshi>()
        return moshi.adapter(StoresResponse::class.java).lenient().fromJson(jsonString)
    }

    /**
     * Sorts the whole list to take its head, then measures that store again; null when there is no
     * list or it is empty.
     */
    fun distanceToNearest(currentLocation: Location) : Float? {
        val storesSortedByDistance = getStoresSortedByDistance(currentLocation)
        return if (storesSortedByDistance.isNotEmpty()) {
            val nearestLocation = Location("STORES")
            nearestLocation.latitude = storesSortedByDistance[0].lat
            nearestLocation.longitude = storesSortedByDistance[0].lng
            currentLocation.distanceTo(nearestLocation)
        } else {
            null
        }
    }

    fun findNearestStore(currentLocation: Location) : Store? {
        val stores = getStoresSortedByDistance(currentLocation)
        return if (stores.isNotEmpty()) {
            stores[0]
        } else {
            null
        }
    }

    fun findStoreById(storeId: String) : Store? {
        // Null when the list is unset or no id matches; with duplicate ids the first in list order
        // wins.
        return storesLiveData.value?.firstOrNull { it.storeId == storeId }
    }

    /**
     * The mutable LiveData itself is returned, so callers can also replace the list.
     */
    fun getStoresLiveData() : MutableLiveData<List<Store>> {
        return storesLiveData
    }

    fun refreshStores(force: Boolean, onCompleteCallback: () -> Unit) {
        GlobalScope.launch {
            val action = if (force) {
                getService().stores()
            } else {
                getService().cachedStores()
            }

            action.enqueue(object : ApiResponse<StoresResponse>() {
                override fun onFailure(call: Call<StoresResponse>, e: Throwable) {
                    Timber.e(e)
                    onCompleteCallback()
                }

                override fun onResponse(call: Call<StoresResponse>, response: Response<StoresResponse>) {
                    // A non-success status, null body or null stores keeps the previous list; the
                    // callback below still runs.
                    if (response.isSuccessful) {
                        response.body()?.let {
                            it.stores?.let { stores -> storesLiveData.value = stores.toList() }
                        }
                    } else {
                        Timber.w("Stores refresh failed")
                    }
                    onCompleteCallback()
                }
            })
        }
    }

    fun getStoresSortedByDistance(currentLocation: Location) : List<Store> {
        // sortedWith returns a new list and leaves the LiveData value untouched; the stable sort
        // keeps equal-distance stores in their original order.
        val list = storesLiveData.value?.sortedWith(DistanceComparator<Store>(currentLocation))
        return list ?: emptyList()
    }

    companion object

}

/*
 * Keeps the user's favourite products in one LiveData list and stores changes either on the server
 * or in a local Room cache. When remote config enables favourite sync and the user is logged in,
 * add and removeFavourite change the in-memory list at once and send the change to the service.
 * Otherwise they write the cache and republish its full contents. syncFavourites reads the cached
 * records on a background thread and either uploads them once or asks the service for the list,
 * and the reply replaces the LiveData value. A 403 from any call logs the user out, and fetch or
 * push failures are posted to EventBus as HttpError.
 */
package com.quarator.android.target.data.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.domain.AddFavouriteResponse
import com.quarator.android.target.domain.Favourite
import com.quarator.android.target.domain.FavouriteRecord
import com.quarator.android.target.domain.SyncFavouritesResponse
import com.quarator.android.target.markers.HttpError
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.RemoteConfigUtil
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import de.greenrobot.event.EventBus
import java.io.IOException
import java.util.Date
import kotlin.concurrent.thread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class FavouritesRepository(private val context: Context, private val gatewayInterface: TargetService, private val sharedPreferences: AppPreferences) {

    /**
     * This is the list every observer sees. replaceFavourite and removeLocally change the held
     * list in place and then post that same instance again.
     */
    val favourites = MutableLiveData<MutableList<Favourite>>()
    /**
     * Main-thread queries are allowed because add, removeFavourite and clear run cache reads and
     * writes on whatever thread calls them.
     */
    private val database: FavouritesDatabase = Room.databaseBuilder(context, FavouritesDatabase::class.java, "favourites.db").allowMainThreadQueries().build()
    private val cache: FavouriteDao = database.favouriteDao()
    /**
     * Set on the sync thread before a push and cleared in both push callbacks, so a second
     * syncFavourites call cannot start another push while one is in flight.
     */
    private var syncing = false

    fun getFavourites(): LiveData<MutableList<Favourite>> = favourites

    fun getContext() = context

    fun getPreferences() = sharedPreferences

    /**
     * In the synced branch the local list changes before the request is sent, and a failed request
     * is only logged, so the list keeps the new entry.
     */
    fun add(productCode: String?, baseProductCode: String, addedTimestamp: Date = Date()) {
        if (RemoteConfigUtil.getInstance().isFavouriteSyncEnabled() && UserService.getInstance(context).isLoggedIn) {
            val targetToken = sharedPreferences.getTargetToken()
            // The token is sent as a single query string, "targetToken=<token>".
            val targetTokenQuery = String.format("targetToken=%s", targetToken)
            val favouriteRecord = FavouriteRecord(productCode, baseProductCode, addedTimestamp.time)
            replaceFavourite(Favourite(favouriteRecord.productCode, favouriteRecord.baseProductCode, favouriteRecord.favouritedTimeStamp))
            gatewayInterface.addFavourite(targetTokenQuery, favouriteRecord).enqueue(object : Callback<AddFavouriteResponse> {
                override fun onFailure(call: Call<AddFavouriteResponse>, t: Throwable) {
                    Timber.e(t)
                }

                override fun onResponse(call: Call<AddFavouriteResponse>, response: Response<AddFavouriteResponse>) {
                    if (response.isSuccessful) {
                        Timber.d("Add Favourite success")
                    } else if (response.code() == 403) {
                        UserService.getInstance(context).logout()
                    }
                }
            })
        } else {
            // Logged-out favourites go only to the cache, which is capped. For example, with 99
            // rows an insert makes 100, which is more than 99, so the row getOldest returns is
            // deleted and 99 remain. Only one row is removed per add.
            cache.insert(Favourite(productCode, baseProductCode, addedTimestamp.time))
            if (cache.count() > 99) {
                val oldest = cache.getOldest()
                cache.deleteByCodes(oldest.baseProductCode, oldest.productCode)
            }
            // Posts a fresh list read back from the cache rather than changing the held list.
            favourites.postValue(cache.all)
        }
    }

    /**
     * Entries are matched by baseProductCode only, so adding base X with code 2 over an existing
     * X/1 gives a list holding only X/2, appended at the end. If no list has been published yet,
     * nothing is added, but the null value is still posted again.
     */
    fun replaceFavourite(fav: Favourite) {
        val list = favourites.value
        val oldFavourite = list?.find { fav.baseProductCode == it.baseProductCode }

        list?.remove(oldFavourite)

        favourites.value?.add(fav)
        // postValue is asynchronous, so observers see the change after this method returns.
        favourites.notifyObserver()
    }

    /**
     * Only local state is cleared; the server's favourites are left alone.
     */
    fun clear() {
        clearCache()
        favourites.postValue(mutableListOf<Favourite>())
    }

    fun clearCache() {
        cache.deleteAll()
    }

    fun fetchFavourites(favouritesData: List<FavouriteRecord>) {
        val targetToken = sharedPreferences.getTargetToken()
        // Logged-out users send no token query, only their cached records.
        val targetTokenQuery = if (UserService.getInstance(context).isLoggedIn) String.format("targetToken=%s", targetToken) else null

        gatewayInterface.getFavourites(targetTokenQuery, favouritesData).enqueue(object : Callback<List<Favourite>> {
            override fun onFailure(call: Call<List<Favourite>>, t: Throwable) {
                Timber.e(t)
                if (t is IOException) {
                    // Moshi's JsonEncodingException is an IOException, so it is reported to the
                    // application and then still counted as network unavailable.
                    if (t is JsonEncodingException) {
                        (context.applicationContext as TargetApplicationInterface).onError(t)
                    }
                    EventBus.getDefault().post(HttpError(Resource.ErrorType.NETWORK_UNAVAILABLE))
                } else {
                    // JsonDataException is not an IOException, so it lands here and is reported as
                    // a server error.
                    if (t is JsonDataException) {
                        (context.applicationContext as TargetApplicationInterface).onError(t)
                    }
                    EventBus.getDefault().post(HttpError(Resource.ErrorType.SERVER_ERROR))
                }
            }

            override fun onResponse(call: Call<List<Favourite>>, response: Response<List<Favourite>>) {
                if (response.isSuccessful) {
                    if (response.body() == null) {
                        Timber.e("favourites list in null")
                        return
                    }

                    // Runs on its own thread because insertAll is a Room write. Only logged-out
                    // users have the server list written to the cache, so the cache keeps holding
                    // guest favourites.
                    thread(start = true) {
                        val list = response.body() as List<Favourite>

                        if (UserService.getInstance(context).isLoggedIn.not()) {
                            cache.insertAll(list)
                        }

                        favourites.postValue(list.toMutableList())

                        Timber.d("Get favourites: %s", list.toString())
                    }
                } else if (response.code() == 403) {
                    UserService.getInstance(context).logout()
                } else {
                    EventBus.getDefault().post(HttpError(Resource.ErrorType.SERVER_ERROR))
                }
            }
        })
    }

    /**
     * The result starts as false and is recomputed on each non-null emission of favourites. As a
     * MediatorLiveData, it tracks its source only while it has an active observer.
     */
    fun observeFavourite(productCode: String?, baseProductCode: String): LiveData<Boolean> {
        val result = MediatorLiveData<Boolean>()
        result.addSource(favourites) { list ->
            if (list != null && favourites.value != null) {
                result.value = containsFavourite(productCode, baseProductCode)
            }
        }
        result.value = false
        return result
    }

    /**
     * Posting the current value back into itself makes observers fire after an in-place change.
     */
    fun <T> MutableLiveData<T>.notifyObserver() {
        this.postValue(this.value)
    }

    fun removeFavourite(productCode: String?, baseProductCode: String) {
        if (RemoteConfigUtil.getInstance().isFavouriteSyncEnabled() && UserService.getInstance(context).isLoggedIn) {

            removeLocally(baseProductCode)

            val targetToken = sharedPreferences.getTargetToken()
            val targetTokenQuery = String.format("targetToken=%s", targetToken)

            // Only the two codes identify the record to delete, so the timestamp is sent as 0. A
            // successful reply is logged only when its body is exactly "OK".
            gatewayInterface.removeFavourite(targetTokenQuery, FavouriteRecord(productCode, baseProductCode, 0)).enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Timber.e(t)
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        if ("OK" == response.body()) {
                            Timber.d("favourites successfully removed %s %s ", productCode, baseProductCode)
                        }
                    } else if (response.code() == 403) {
                        UserService.getInstance(context).logout()
                    }
                }
            })
        } else {
            // The cache is deleted by both codes, whereas the synced branch above removes by base
            // code alone.
            cache.deleteByCodes(baseProductCode, productCode)
            favourites.postValue(cache.all)
        }
    }

    /**
     * Removes the first entry with this base code. With no match, remove(null) changes nothing,
     * but the list is still posted again; with no list yet, nothing is posted.
     */
    fun removeLocally(baseProductCode: String) {
        val list = favourites.value
        val oldFavourite = list?.find { baseProductCode == it.baseProductCode }

        list?.let {
            it.remove(oldFavourite)
            favourites.notifyObserver()
        }
    }

    /**
     * A null productCode matches any entry with that base code, and otherwise both codes must
     * match. For example, with favourite (P1, B1), (null, B1) gives true and (P2, B1) gives false.
     */
    private fun containsFavourite(productCode: String?, baseProductCode: String): Boolean {
        if (favourites.value != null) {
            for (fav in favourites.value!!) {
                if (productCode == null) {
                    if (fav.baseProductCode == baseProductCode) {
                        return true
                    }
                } else if (fav.productCode == productCode && fav.baseProductCode == baseProductCode) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Uploads the cached records. A successful reply clears the cache and replaces the list with
     * successfulProducts, which is null if the body lacks it. Marking favourites as synced makes
     * later syncs fetch instead of push.
     */
    private fun pushFavourites(list: List<FavouriteRecord>) {
        val targetToken = sharedPreferences.getTargetToken()
        val targetTokenQuery = String.format("targetToken=%s", targetToken)

        gatewayInterface.syncFavourites(targetTokenQuery, list).enqueue(object : Callback<SyncFavouritesResponse> {
            override fun onFailure(call: Call<SyncFavouritesResponse>, t: Throwable) {
                syncing = false
                Timber.e(t)
                if (t is IOException) {
                    EventBus.getDefault().post(HttpError(Resource.ErrorType.NETWORK_UNAVAILABLE))
                } else {
                    EventBus.getDefault().post(HttpError(Resource.ErrorType.SERVER_ERROR))
                }
            }

            override fun onResponse(call: Call<SyncFavouritesResponse>, response: Response<SyncFavouritesResponse>) {
                syncing = false
                if (response.isSuccessful) {
                    if (response.body() == null) {
                        Timber.e("favourites list in null")
                        return
                    }

                    thread(start = true) {
                        clearCache()
                        val favouriteList = response.body()?.successfulProducts?.map { Favourite(it.productCode, it.baseProductCode, it.favouritedTimeStamp) }
                        favourites.postValue(favouriteList?.toMutableList())
                        sharedPreferences.setFavouritesSynced(true)
                        Timber.d("Sync favourites: %s", response.body()?.successfulProducts.toString())
                    }
                } else if (response.code() == 403) {
                    UserService.getInstance(context).logout()
                } else {
                    EventBus.getDefault().post(HttpError(Resource.ErrorType.SERVER_ERROR))
                }
            }
        })
    }

    /**
     * Decision: a logged-in user who has not synced yet, with sync enabled, gets one push. Any
     * other logged-in user gets a fetch. A logged-out user gets a fetch only when the cache holds
     * at least one record.
     */
    fun syncFavourites() {

        // The whole decision runs off the caller's thread because cache.all is a Room query.
        thread(start = true) {
            val favouritesData = cache.all.map { FavouriteRecord(it.productCode, it.baseProductCode, it.favouritedTimeStamp) }

            if (UserService.getInstance(context).isLoggedIn) {
                if (!sharedPreferences.isFavouritesSynced() && RemoteConfigUtil.getInstance().isFavouriteSyncEnabled()) {
                    if (!syncing) {
                        syncing = true
                        pushFavourites(favouritesData)
                    }
                } else {
                    fetchFavourites(favouritesData)
                }
            } else {//Don't sync favs if no products
                if (favouritesData.isNotEmpty()) {
                    fetchFavourites(favouritesData)
                }
            }
        }

    }
}

/*
 * Fetches one store's details asynchronously from TargetService and delivers them through a
 * MutableLiveData that loadStore returns at once, before the response arrives.
 */
package com.quarator.android.target.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.domain.StoreDetails
import com.quarator.android.target.stores.TargetService
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * This is the repository class for connecting the UI to the Service.
 */
class StoreRepository(context: Context) : KoinComponent {

    private val apiService: TargetService by inject()

    /**
     * Every loadStore call shares this one instance, so observers that asked for one store id can
     * also receive details posted for a later id.
     */
    private val storeDetails: MutableLiveData<StoreDetails> = MutableLiveData()

    fun loadStore(storeId: String): MutableLiveData<StoreDetails> {
        fetchStore(storeId)
        return storeDetails
    }

    private fun fetchStore(id: String) {
        val call: Call<StoreDetails> = apiService.getStoreDetails(id)
        Timber.d("${call.request().url()}")
        call.enqueue(object : Callback<StoreDetails> {

            override fun onFailure(call: Call<StoreDetails>, t: Throwable) {
                Timber.e(t)
            }

            override fun onResponse(
                call: Call<StoreDetails>,
                response: Response<StoreDetails>
            ) {
                // Failures and non-200 codes post nothing, so observers keep their last value; a
                // 200 with no body posts null.
                if (response.code() == 200) {
                    val details = response.body()
                    Timber.d("Store Detail: $details")
                    storeDetails.postValue(details)
                }
            }
        })
    }
}

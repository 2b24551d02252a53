/*
 * Wraps the repository-package StoreRepository of the same simple name, built from a context, and
 * returns its store-detail LiveData for a store id.
 */
package com.quarator.android.target.data.repo

import android.content.Context
import androidx.lifecycle.LiveData
import com.quarator.android.target.domain.StoreDetails

class StoreRepository(private val context: Context) {

    /**
     * Fully qualified because this class shares the simple name.
     */
    private var service =
        com.quarator.android.target.repository.StoreRepository(context)

    fun getStoreDetails(storeId: String): LiveData<StoreDetails> = service.loadStore(storeId)
}

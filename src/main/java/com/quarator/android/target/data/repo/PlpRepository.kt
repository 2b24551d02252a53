/*
 * Forwards product-listing requests to a ProductRepository built from the given context and
 * exposes its PLPResponse LiveData. The filter, search and load-more calls return nothing, so
 * callers only see results through what getPlpResponses hands out.
 */
package com.quarator.android.target.data.repo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.domain.PLPResponse
import com.quarator.android.target.repository.ProductRepository
import com.quarator.android.target.repository.Resource

class PlpRepository(private val context: Context) {

    private var service = ProductRepository(context)

    fun getPlpResponses(): MutableLiveData<Resource<PLPResponse>> = service.getProducts()

    fun filterByBrand(brandName: String) {
        service.fetchByBrand(brandName)
    }

    fun filterByCategory(category: String) {
        service.fetchByCategory(category)
    }

    fun search(query: String) {
        service.search(query)
    }

    /**
     * The suffix goes to loadMore unchanged.
     */
    fun fetchUrl(urlSuffix: String) {
        service.loadMore(urlSuffix)
    }
}

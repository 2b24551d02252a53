package com.quarator.android.target.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.domain.PLPResponse
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppPreferences
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * This is the repository class for connecting the UI to the Service.
 */
class ProductRepository(context: Context) : KoinComponent {

    private val apiService: TargetService by inject()
    private val appConfig: AppPreferences by inject()

    /**
     * Every fetch method posts to this one LiveData, so observers get whichever response finishes
     * last, not the one for the latest request.
     */
    private val products = MutableLiveData<Resource<PLPResponse>>()

    fun getProducts(): MutableLiveData<Resource<PLPResponse>> = products

    /**
     * Enqueues an async request for PLP products and posts the result to the products
     * MutableLiveData
     * @param call the async call to be executed
     */
    private fun enqueueProductCall(call: Call<PLPResponse>) {

        call.enqueue(object : Callback<PLPResponse> {

            override fun onFailure(call: Call<PLPResponse>, t: Throwable) {
                Timber.e("There was an error retrieving products - ${t.message}")
                // The message decides the error type in Resource.error. A null message becomes the
                // text "null", which is classed as SERVER_ERROR.
                products.postValue(Resource.error(WrappedException(t), t.message.toString()))
            }

            override fun onResponse(call: Call<PLPResponse>, response: Response<PLPResponse>) {
                // A 200 alone is not enough; the body must also report success. Anything else is
                // posted as a "ServerError" error.
                if (response.code() == 200 && response.body()?.success == true)
                    products.postValue(Resource.success(response.body()!!))
                else
                    products.postValue(Resource.error(null, "ServerError"))
            }
        })
    }


    /**
     * @param brandName The brand to fetch products for
     */
    fun fetchByBrand(brandName: String) {
        val call = apiService.getBrandProducts(brandName)
        Timber.e("GET BRAND PRODUCTS : ${call.request().url()}")
        enqueueProductCall(call)
    }

    /**
     * @param category The category to fetch products for
     */
    fun fetchByCategory(category: String) {
        val call = apiService.getCategoryProducts(category)
        Timber.e("GET CATEGORY PRODUCTS : ${call.request().url()}")
        enqueueProductCall(call)
    }

    /**
     * @param query The search string to use
     */
    fun search(query: String) {
        val call = apiService.searchProducts(query)
        Timber.e("SEARCH : ${call.request().url()}")
        enqueueProductCall(call)
    }

    /**
     * Builds an absolute URL from the app URL. For example, suffix "?page=2" requests appUrl +
     * "/search?page=2".
     */
    fun loadMore(urlSuffix: String) {
        val appUrl: String = appConfig.getAppUrl()
        val postfix: String = "/search$urlSuffix"
        val fetchUrl: String = appUrl + postfix
        val call = apiService.getMoreProducts(fetchUrl)
        Timber.e("GET-MORE-PRODUCTS : ${call.request().url()}")
        enqueueProductCall(call)
    }
}

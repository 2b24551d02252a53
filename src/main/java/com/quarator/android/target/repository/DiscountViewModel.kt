/*
 * Fetches discount groups over Retrofit and publishes them as a Resource in one LiveData.
 * getDiscounts enqueues a request and returns that LiveData at once. The callback then prunes
 * invalid products, tags each product with its group's category, and orders the groups by category
 * keys saved in preferences.
 */
package com.quarator.android.target.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.domain.DiscountGroup
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppPreferences
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class DiscountViewModel(context: Context): KoinComponent {
    private val discountData = MutableLiveData<Resource<List<DiscountGroup>>>()
    private val api by inject<TargetService>()
    private val prefs by inject<AppPreferences>()

    private fun fetchDiscounts(){
        val result = api.getDiscounts()
        Timber.d(result.request().url().toString())
        result.enqueue(object : Callback<List<DiscountGroup>> {
            override fun onFailure(call: Call<List<DiscountGroup>>, t: Throwable) {
                Timber.e("There was an error retrieving discounts - ${t.message}")
                // A null throwable message becomes the text "null" here.
                discountData.setValue(Resource.error(WrappedException(t), t.message.toString()))
            }
            override fun onResponse(call: Call<List<DiscountGroup>>, response: Response<List<DiscountGroup>>) {
                // Only status 200 counts as success; any other code, even another 2xx, gives an
                // error with no exception and the text ServerError.
                if (response.code() == 200) {
                    val discountGroups = response.body()
                    discountGroups?.let {
                        for (group in it) {
                            // Replaces each group's product list in place; a null body skips all
                            // of this and yields a success with an empty list.
                            group.products = group.products.filter { product ->
                                product.isValid
                            }
                        }
                    }
                    /* Result is not used; empty groups are removed in sortByCategoryOrder */
                    discountGroups?.filter { it.products.isNotEmpty() }

                    discountGroups?.forEach { it.products.forEach { product -> product.category = it.category } }
                    discountData.setValue(Resource.success(sortByCategoryOrder(discountGroups)))
                } else {
                    discountData.setValue(Resource.error(null, "ServerError"))
                }
            }
        })

    }

    /**
     * Groups that match a clicked key come first, in key order; the rest follow in received order,
     * and empty groups are dropped.
     */
    private fun sortByCategoryOrder(discounts: List<DiscountGroup>?): List<DiscountGroup> {
        val clicked = prefs.getCategoryClickKeys()
        // Keys lose their quote characters and are lowercased and trimmed, e.g. "\"Toys \""
        // becomes "toys"; group categories are only lowercased, not trimmed.
        val clickedCategoryKeys=clicked.toList().map { it.replace("\"", "").lowercase().trim() }
        val result = ArrayList<DiscountGroup>()
        clickedCategoryKeys.forEach {key->
            discounts?.find { it.category.lowercase()==key.lowercase() }?.let { result.add(it) }
        }
        val newCategories = discounts?.minus(result)
        if(newCategories != null && newCategories.isNotEmpty()) result.addAll(newCategories)
        return result.filter { it.products.isNotEmpty() }
    }


    fun getDiscounts(): MutableLiveData<Resource<List<DiscountGroup>>>{
        fetchDiscounts()
        return discountData
    }

}

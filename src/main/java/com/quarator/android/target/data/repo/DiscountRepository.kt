/*
 * Hands out the discount-group LiveData of a DiscountViewModel that it builds from the given
 * context, so callers never create that object themselves.
 */
package com.quarator.android.target.data.repo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.quarator.android.target.domain.DiscountGroup
import com.quarator.android.target.repository.DiscountViewModel
import com.quarator.android.target.repository.Resource

class DiscountRepository(private val context: Context) {

    private var service = DiscountViewModel(context)

    fun getDiscountGroups(): MutableLiveData<Resource<List<DiscountGroup>>> = service.getDiscounts()
}

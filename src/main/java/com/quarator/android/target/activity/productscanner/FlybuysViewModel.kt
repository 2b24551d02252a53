/*
 * Passes Flybuys lookup, removal and update calls straight to a FlybuysRepository that the view
 * model creates itself. It returns the repository's LiveData of Resource results unchanged.
 */
package com.quarator.android.target.activity.productscanner

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.quarator.android.target.data.repo.FlybuysRepository
import com.quarator.android.target.domain.FlybuysInfoResponse
import com.quarator.android.target.repository.Resource

class FlybuysViewModel: ViewModel() {

    private val repository = FlybuysRepository()

    fun getFlybuysInfo(): LiveData<Resource<FlybuysInfoResponse>> {
        return repository.getFlybuysInfo()
    }

    fun removeFlybuys(flyBuysCode: String): LiveData<Resource<Int>> {
        return repository.removeFlybuys(flyBuysCode)
    }

    fun updateFlybuys(flyBuysCode: String): LiveData<Resource<Int>> {
        return repository.updateFlybuys(flyBuysCode)
    }

}

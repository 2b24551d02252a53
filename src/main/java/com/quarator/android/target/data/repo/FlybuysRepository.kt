/*
 * Gives callers LiveData of Resource for removing, updating and reading Flybuys details, passing
 * back whatever LiveData the wrapped object returns.
 */
package com.quarator.android.target.data.repo

import androidx.lifecycle.LiveData
import com.quarator.android.target.domain.FlybuysInfoResponse
import com.quarator.android.target.repository.FlybuysViewModel
import com.quarator.android.target.repository.Resource

/**
 * Hands every call to its own FlybuysViewModel, under the same method name.
 */
class FlybuysRepository {

    /**
     * Made together with the repository, so separate FlybuysRepository instances never share a
     * FlybuysViewModel or its state.
     */
    private var dataSource = FlybuysViewModel()

    fun removeFlybuys(flyBuysCode: String): LiveData<Resource<Int>> {
        return dataSource.removeFlybuys(flyBuysCode)
    }

    fun getFlybuysInfo(): LiveData<Resource<FlybuysInfoResponse>> {
        return dataSource.getFlybuysInfo()
    }

    fun updateFlybuys(flyBuysCode: String): LiveData<Resource<Int>> {
        return dataSource.updateFlybuys(flyBuysCode)
    }
}

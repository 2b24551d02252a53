package com.quarator.android.target.data.repo

import androidx.lifecycle.LiveData
import com.quarator.android.target.domain.FlybuysInfoResponse
import com.quarator.android.target.repository.FlybuysViewModel
import com.quarator.android.target.repository.Resource

/**
 * Hands every call to its own FlybuysViewModel; getPoints goes through linkFlybuys, while
 * getAvailablePoints goes through verifyFlybuys.
 */
class FlybuysRepository {

    private var dataSource = FlybuysViewModel()

    fun getPoints(flyBuysCode: String): LiveData<Resource<Int>> {
        return dataSource.linkFlybuys(flyBuysCode)
    }

    fun getFlybuysInfo(): LiveData<Resource<FlybuysInfoResponse>> {
        return dataSource.getFlybuysInfo()
    }

    fun getAvailablePoints(flyBuysCode: String): LiveData<Resource<Int>> {
        return dataSource.verifyFlybuys(flyBuysCode)
    }
}

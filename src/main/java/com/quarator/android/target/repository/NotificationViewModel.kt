/*
 * Holds a notification list in LiveData and refreshes it on demand. getNotifications only returns
 * the LiveData, so fetchNotifications must be called to load anything.
 */
package com.quarator.android.target.repository

import com.quarator.android.target.domain.NotificationResponse
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.RemoteConfigUtil
import androidx.lifecycle.MutableLiveData
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class NotificationViewModel : KoinComponent {
    private val api by inject<TargetService>()
    private val notificationsData = MutableLiveData<List<NotificationResponse>>()


    fun getNotifications(): MutableLiveData<List<NotificationResponse>> {
        return notificationsData
    }

    /**
     * Reads the number of future days from remote config at the moment of the call.
     */
    fun fetchNotifications() {
        val noOfFutureDays = RemoteConfigUtil.getInstance().getNoOfFutureDays()
        // The day count is passed straight to the API call, with no range check here.
        val call = api.getNotifications(noOfFutureDays)
        Timber.d(call.request().url().toString())
        call.enqueue(object : Callback<List<NotificationResponse>> {

            // Failures are only logged; the LiveData keeps its previous value and observers get no
            // error signal.
            override fun onFailure(call: Call<List<NotificationResponse>>, t: Throwable)=Timber.e(t)

            override fun onResponse(call: Call<List<NotificationResponse>>, response: Response<List<NotificationResponse>>) {
                // Non-200 responses are ignored silently, and a 200 with a null body sets the
                // LiveData to null.
                if (response.code() == 200) {
                    val notifyList = response.body()
                    Timber.d("Notification: $notifyList")
                    notificationsData.setValue(notifyList)
                }
            }

        })
    }
}

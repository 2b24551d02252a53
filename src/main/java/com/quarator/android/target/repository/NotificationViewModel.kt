package com.quarator.android.target.repository

import com.quarator.android.target.domain.NotificationResponse
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppSession
import androidx.lifecycle.u
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationViewModel : KoinComponent {
    private val api by inject<TargetService>()
    private val notificationsData = u<List<NotificationResponse>>()


    fun getNotifications(): u<List<NotificationResponse>> {
        return notificationsData
    }

    /**
     * Reads the user id from AppSession at the moment of the call.
     */
    fun fetchNotifications() {
        val id = AppSession.instance().getUserId()
        val response = api.getNotifications(id)
        n.a.a.a(response.request().j().toString())
        response.enqueue(object : Callback<List<NotificationResponse>> {

            // Failures are only logged, so observers get nothing and keep the previous list.
            override fun onFailure(call: Call<List<NotificationResponse>>, t: Throwable)=n.a.a.c(t)

            override fun onResponse(call: Call<List<NotificationResponse>>, response: Response<List<NotificationResponse>>) {
                // Non-200 responses post nothing. A 200 with no body posts null.
                if (response.code() == 200) {
                    val notifyList = response.body()
                    n.a.a.a("Notification: $notifyList")
                    notificationsData.n(notifyList)
                }
            }

        })
    }
}

/*
 * Runs three cookie-authenticated Retrofit calls: fetching Flybuys info, and updating or removing
 * a code. Each call publishes into its own SingleLiveEvent. Each public method enqueues its
 * request and returns its event immediately, and the result arrives later from the callback. The
 * cookie header is rebuilt from preferences on every request, so it reflects the values stored at
 * call time. Repeated calls to one method share one event object.
 */
package com.quarator.android.target.repository

import com.quarator.android.target.domain.FlyBuysRequest
import com.quarator.android.target.domain.FlybuysInfoResponse
import com.quarator.android.target.domain.FlybuysResponse
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.SingleLiveEvent
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class FlybuysViewModel : KoinComponent {
    private val api by inject<TargetService>()
    private val prefs by inject<AppPreferences>()
    private val infoData = SingleLiveEvent<Resource<FlybuysInfoResponse>>()
    private val codeData = SingleLiveEvent<Resource<Int>>()
    private val responseData = SingleLiveEvent<Resource<Int>>()


    private fun fetchFlybuysInfo() {
        val cookie = buildCookieHeader()
        val request = api.getFlybuysInfo(cookie)

        Timber.d(request.request().url().toString())
        request.enqueue(object : Callback<FlybuysInfoResponse> {
            override fun onFailure(call: Call<FlybuysInfoResponse>, t: Throwable) {
                Timber.e(t)
                val e = WrappedException(t)
                infoData.setValue(Resource.error(e,t.message.toString()))
            }

            override fun onResponse(call: Call<FlybuysInfoResponse>, response: Response<FlybuysInfoResponse>) {
                // A 200 returns the body with its code field set to 200. Any other status still
                // yields success, with empty strings and that status, so callers must inspect code
                // rather than the Resource status.
                if (response.code() == 200) {
                    val info = response.body()!!
                    info.code = response.code()
                    infoData.setValue(Resource.success(info))
                } else {
                    infoData.setValue(Resource.success(FlybuysInfoResponse("","", response.code())))
                }
            }

        })
    }

    private fun buildCookieHeader(): String {
        val token = prefs.getTargetToken()
        val jsession = prefs.getTargetJsessionId()
        val secureGuid = prefs.getSecureGuid()

        val headerToken = String.format("targetToken=%s", token)
        val jSessionId = String.format("JSESSIONID=%s", jsession)
        val secureGuidString = String.format("targetSecureGUID=%s", secureGuid)
        // For example, stored values abc, j1 and g give "targetToken=abc; JSESSIONID=j1;
        // targetSecureGUID=g".
        return "$headerToken; $jSessionId; $secureGuidString"
    }


    /**
     * The code is sent in a FlyBuysRequest body, alongside the same cookie header used for the
     * info call.
     */
    private fun requestUpdate(code: String) {
        val cookie = buildCookieHeader()
        val request = FlyBuysRequest(code)
        val response = api.updateFlybuys(cookie, request)
        Timber.d(response.request().url().toString())
        response.enqueue(object : Callback<FlybuysResponse> {
            override fun onFailure(call: Call<FlybuysResponse>, t: Throwable) {
                Timber.e(t)
                val e = WrappedException(t)
                // Only transport failures, not HTTP error codes, produce an error Resource; a null
                // message becomes "null".
                codeData.setValue(Resource.error(e, t.message.toString()))
            }

            override fun onResponse(call: Call<FlybuysResponse>, response: Response<FlybuysResponse>) {
                // Every HTTP response, whatever its status, is reported as success carrying the
                // status code, which the caller must interpret.
                codeData.setValue(Resource.success(response.code()))
            }
        })
    }

    private fun requestRemove(code: String) {
        val cookie = buildCookieHeader()
        val request = FlyBuysRequest(code)
        val response = api.removeFlybuys(cookie, request)
        Timber.d(response.request().url().toString())
        response.enqueue(object : Callback<FlybuysResponse> {
            override fun onFailure(call: Call<FlybuysResponse>, t: Throwable) {
                Timber.e(t)
                val e = WrappedException(t)
                // Same failure handling as update, but published on the separate remove event.
                responseData.setValue(Resource.error(e, t.message.toString()))
            }

            override fun onResponse(call: Call<FlybuysResponse>, response: Response<FlybuysResponse>) {
                // As with update, the status code alone tells the outcome.
                responseData.setValue(Resource.success(response.code()))
            }
        })
    }


    fun getFlybuysInfo(): SingleLiveEvent<Resource<FlybuysInfoResponse>> {
        fetchFlybuysInfo()
        return infoData
    }

    /**
     * Results go to responseData, not codeData, so remove and update observers never see each
     * other's results.
     */
    fun removeFlybuys(flyBuysCode: String): SingleLiveEvent<Resource<Int>> {
        requestRemove(flyBuysCode)
        return responseData
    }

    fun updateFlybuys(flyBuysCode: String): SingleLiveEvent<Resource<Int>> {
        requestUpdate(flyBuysCode)
        return codeData
    }
}

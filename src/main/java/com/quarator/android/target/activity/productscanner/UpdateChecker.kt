/*
 * Asks the backend for app resources and reports through a callback whether an app update is
 * required, optional or not needed. A successful response with a body is written back to JSON with
 * the injected Moshi and saved in preferences. On a network failure, a failed response or an empty
 * body, the resources last saved in preferences are judged instead. The decision rests only on the
 * resources' requiresUpdate flag and update message.
 */
package com.quarator.android.target.activity.productscanner

import android.content.Context
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.domain.Resources
import com.quarator.android.target.support.AppPreferences
import com.squareup.moshi.Moshi
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

//Determines if an update is required or not.
class UpdateChecker(private val appContext: Context) : KoinComponent {

    val preferences: AppPreferences by inject()
    val api: TargetService by inject()

    /**
     * Retrofit calls exactly one of onFailure or onResponse, so callback runs once for each check.
     */
    fun checkForUpdate(callback: (UpdateAppResult) -> Unit) {
        api.checkForUpdate()
                .enqueue(object : Callback<Resources> {
                    override fun onFailure(call: Call<Resources>, t: Throwable) {
                        Timber.e(t)
                        preferences.loadResources().let {
                            callback(buildUpdateResult(it))
                        }
                    }

                    override fun onResponse(call: Call<Resources>, response: Response<Resources>) {
                        val body = response.body()

                        if (response.isSuccessful && body != null) {
                            val moshi: Moshi = get()
                            val resourcesJson =
                                    moshi.adapter(Resources::class.java)!!.lenient().toJson(body)
                            cacheResources(resourcesJson)
                            callback(buildUpdateResult(body))
                        } else {
                            preferences.loadResources().let {
                                callback(buildUpdateResult(it))
                            }
                        }
                    }
                })
    }

    /**
     * requiresUpdate wins over the message. If it is true with message "x", the result is REQUIRED
     * with "x". If it is false with "Please update", the result is OPTIONAL. If it is false with a
     * null or empty message, the result is NOT_REQUIRED with a null message.
     */
    private fun buildUpdateResult(resources: Resources): UpdateAppResult {
        return when {
            resources.requiresUpdate -> {
                UpdateAppResult(
                        updateAppRequired = UpdateRequirement.REQUIRED,
                        message = resources.updateMessage
                )
            }
            !resources.updateMessage.isNullOrEmpty() -> {
                UpdateAppResult(
                        updateAppRequired = UpdateRequirement.OPTIONAL,
                        message = resources.updateMessage
                )
            }
            else -> {
                UpdateAppResult(
                        updateAppRequired = UpdateRequirement.NOT_REQUIRED,
                        message = null
                )
            }
        }
    }

    /**
     * A failure to store is passed to the application's onError instead of propagating, so the
     * caller still gets the fresh result.
     */
    private fun cacheResources(resourcesJson: String) {
        try {
            preferences.setAppResources(resourcesJson)
        } catch (exception: Exception) {
            (appContext.applicationContext as TargetApplicationInterface).onError(exception)
        }
    }

    data class UpdateAppResult(
            val updateAppRequired: UpdateRequirement,
            val message: String?
    )

    enum class UpdateRequirement {
        NOT_REQUIRED,
        OPTIONAL,
        REQUIRED
    }
}

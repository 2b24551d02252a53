/*
 * Starts two asynchronous Retrofit calls at once: one for a string map of app messages, one for
 * Resources. Each non-null body is written back to AppPreferences as JSON made by Moshi.
 * onStartJob returns true, so the job stays running until the shared counter reaches zero and
 * jobFinished is called. A failure or a null body stores nothing.
 */
package com.quarator.android.target.background

import android.app.job.JobParameters
import android.app.job.JobService
import com.quarator.android.target.domain.Resources
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.support.AppPreferences
import com.squareup.moshi.Moshi
import java.util.concurrent.atomic.AtomicInteger
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Runs the jobs TargetApplication schedules (daily in the background, and once whenever MainActivity
 * resumes): refreshes the app messages and app resources the app keeps in AppPreferences.
 */
class DataSyncJobService : JobService(), KoinComponent {

    private val api: TargetService by inject()
    private val preferences: AppPreferences by inject()
    private val moshi: Moshi by inject()

    override fun onStartJob(params: JobParameters): Boolean {
        // "is_background" reads as false when the extra is missing, since getBoolean defaults to
        // false.
        Timber.d("Data sync, background: %s", params.extras.getBoolean("is_background"))
        // The job ends once both answers are in; what failed keeps its stored value until the next run.
        val pending = AtomicInteger(2)
        // The two callbacks may return in either order; the atomic counter lets only the second
        // one finish the job, and false asks for no reschedule.
        val done = { if (pending.decrementAndGet() == 0) jobFinished(params, false) }

        api.getAppMessages().enqueue(object : Callback<Map<String, String>> {
            override fun onFailure(call: Call<Map<String, String>>, t: Throwable) {
                Timber.e(t)
                done()
            }

            override fun onResponse(call: Call<Map<String, String>>, response: Response<Map<String, String>>) {
                // Only a non-null body replaces the stored messages; an error response leaves the
                // stored value as it was.
                response.body()?.let { preferences.setAppMessages(moshi.adapter(Map::class.java).toJson(it)) }
                done()
            }
        })
        api.checkForUpdate().enqueue(object : Callback<Resources> {
            override fun onFailure(call: Call<Resources>, t: Throwable) {
                Timber.e(t)
                done()
            }

            override fun onResponse(call: Call<Resources>, response: Response<Resources>) {
                // Resources are handled the same way: a missing body keeps the stored resources
                // unchanged.
                response.body()?.let { preferences.setAppResources(moshi.adapter(Resources::class.java).toJson(it)) }
                done()
            }
        })
        return true
    }

    // Stopped before it finished: asks to run again.
    override fun onStopJob(params: JobParameters): Boolean = true
}

/*
 * Checks DataSyncJobService scheduling and a single run. App start-up should schedule a daily
 * background job, and MainActivity should schedule a second, foreground one. The run test builds
 * the service, starts it with parameters made through reflection, and settles until it finishes,
 * then reads what the service stored in preferences.
 */
package com.quarator.android.target.background

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import com.quarator.android.target.AppTest
import com.quarator.android.target.activity.MainActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DataSyncJobServiceTest : AppTest() {

    private val scheduler get() = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

    @Test
    fun dailyJobStoresTheShopsMessagesAndResources() {
        // Lets start-up work finish so the daily job is scheduled before it is looked up.
        settle()
        val daily = scheduler.getPendingJob(12345)
        assertEquals(DataSyncJobService::class.java.name, daily.service.className)
        assertEquals(TimeUnit.DAYS.toMillis(1), daily.intervalMillis)
        assertTrue(daily.extras.getBoolean("is_background"))

        // Empty JSON objects are stored first, so the contents checked afterwards must come from
        // the job's run.
        preferences.setAppMessages("{}")
        preferences.setAppResources("{}")
        val service = Robolectric.buildService(DataSyncJobService::class.java).create().get()
        // the parameters the scheduler hands the job (hidden constructor, API 35)
        val params = JobParameters::class.java.constructors.first { it.parameterTypes.size == 13 }
            .newInstance(null, null, 12345, daily.extras, null, null, 0, false, false, false, null, null, null) as JobParameters
        // onStartJob returns true while the job is not yet finished, so the work goes on after the
        // call and completes only once settle() runs it.
        assertTrue(service.onStartJob(params))
        assertFalse(shadowOf(service).isJobFinished)
        settle()
        assertTrue(shadowOf(service).isJobFinished)
        assertTrue(preferences.appMessages!!.contains("\"ProductScannerReviewsTitle\":\"Customer reviews\""))
        assertEquals(listOf("5006"), preferences.loadResources().cncOnlyStoreIds)
    }

    @Test
    fun mainScreenAsksForASyncAtOnce() {
        preferences.setWelcomeScreenSeen(true)
        launch(MainActivity::class.java)
        val now = scheduler.getPendingJob(67890)
        assertEquals(DataSyncJobService::class.java.name, now.service.className)
        assertFalse(now.extras.getBoolean("is_background"))
    }
}

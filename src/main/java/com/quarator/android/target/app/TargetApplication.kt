/*
 * Sets the process up at start. onCreate starts Koin with four modules, registers the app context
 * and then runs initSdks. That order is needed because Picasso's OkHttpClient and the preferences
 * used for push setup are resolved from Koin. After Remote Config defaults are applied, a daily
 * background sync job is scheduled or cancelled according to a remote flag. Each main-activity
 * resume queues a one-off sync through the same job service. The TargetApplicationInterface
 * getters build a new collaborator on every call.
 */
package com.quarator.android.target.app

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.graphics.Bitmap
import android.os.Build
import android.os.PersistableBundle
import com.bazaarvoice.bvandroidsdk.BVConversationsClient
import com.bazaarvoice.bvandroidsdk.BVLogLevel
import com.bazaarvoice.bvandroidsdk.BVSDK
import com.bazaarvoice.bvandroidsdk.BazaarEnvironment
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quarator.android.target.background.DataSyncJobService
import com.quarator.android.target.di.databaseModule
import com.quarator.android.target.di.messagingModule
import com.quarator.android.target.di.networkModule
import com.quarator.android.target.di.repositoryModule
import com.quarator.android.target.domain.PushNotificationChannel
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.LoginTracker
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.ReviewsClient
import com.quarator.android.target.notification.PushChannelManager
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Starts Koin and third-party SDKs at process start and builds the collaborators requested through
 * TargetApplicationInterface.
 */
class TargetApplication : Application(), TargetApplicationInterface {
    /**
     * Lazy inject; it resolves on the first read of preferences, which happens only after
     * startKoin has run.
     */
    private val preferencesLazy = inject<AppPreferences>()

    /**
     * Set in initSdks, so getReviewsClient called earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bazaarVoiceSdk: BVSDK

    private fun cancelDataSyncService() {
        val jobScheduler =
            this.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        // Uses the same id as the periodic job in scheduleDataSyncService, so only that job is
        // cancelled; the one-off resume job with id 67890 is untouched.
        jobScheduler.cancel(12345)
    }

    private val preferences: AppPreferences
        get() = preferencesLazy.value

    /**
     * Firebase is initialised before the Crashlytics instance is taken. crashReporter must be set
     * before initPicasso, whose catch blocks use it. Under test, in-app messaging and push setup are
     * skipped.
     */
    private fun initSdks() {
        initTimber()
        FirebaseApp.initializeApp(this)
        crashReporter = FirebaseCrashlytics.getInstance()
        initFacebookSdk()
        initPicasso()
        bazaarVoiceSdk = BVSDK.builder(this, BazaarEnvironment.PRODUCTION)
            .logLevel(BVLogLevel.VERBOSE)
            .okHttpClient(OkHttpClient())
            .build()
        // Under test, in-app messaging and push subscription setup are skipped.
        if (!AppUtils.isRunningUnderTest()) {
            FirebaseInAppMessaging.getInstance().setMessagesSuppressed(false)
            FirebaseInAppMessaging.getInstance().setMessageDisplayComponent(FirebaseInAppMessagingDisplay.getInstance())
            updatePushMessageSubscriptions()
        }
        // 2132082695 is the remote config defaults XML resource
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(2132082695).addOnCompleteListener {
            // Runs whether or not applying defaults succeeded. Because it runs on every process
            // start, flipping the flag remotely schedules or cancels the job on the next launch.
            if (RemoteConfigUtil.getInstance().isBackgroundDataSyncEnabled()) {
                scheduleDataSyncService()
            } else {
                cancelDataSyncService()
            }
        }
    }

    private fun initFacebookSdk() {
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        FacebookSdk.fullyInitialize()
    }

    private fun initPicasso() {
        if (AppUtils.isRunningUnderTest()) {
            return
        }
        try {
            val builder =
                Picasso.Builder(this)
            builder.indicatorsEnabled(false)
            builder.loggingEnabled(false)
            // Requires a Koin module that provides OkHttpClient, which is why startKoin must
            // precede initSdks.
            val client = get<OkHttpClient>()
            builder.downloader(OkHttp3Downloader(client))
            // When the reported memory class is below 128, decoded bitmaps use RGB_565. That is 2
            // bytes per pixel instead of 4, so a 1000x1000 image takes about 2 MB instead of 4 MB.
            if (AppUtils.getMemoryClass(this) < 128) {
                builder.defaultBitmapConfig(Bitmap.Config.RGB_565)
            }
            // Picasso throws IllegalStateException if a singleton is already set; the catch
            // reports it instead of crashing startup.
            Picasso.setSingletonInstance(builder.build())
        } catch (e: IllegalStateException) {
            crashReporter.recordException(e)
        } catch (e: IllegalArgumentException) {
            crashReporter.recordException(e)
        }
    }

    private fun initTimber() {
    }

    /**
     * Assigned in initSdks; onError, initPicasso's catch blocks or getPushChannelManager used
     * before that throw UninitializedPropertyAccessException.
     */
    lateinit var crashReporter: FirebaseCrashlytics

    private fun scheduleDataSyncService() {
        Timber.d("Scheduling data sync")
        val jobScheduler =
            this.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val isBackgroundExtra = PersistableBundle()
        isBackgroundExtra.putBoolean("is_background", true)
        // The job runs at most once per day and only on an unmetered network while the device is
        // idle and charging. setPersisted keeps it scheduled across reboots, and the is_background
        // extra marks these runs as periodic ones.
        val builder = JobInfo.Builder(
            12345,
            ComponentName(this, DataSyncJobService::class.java)
        ).setExtras(isBackgroundExtra)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            .setRequiresDeviceIdle(true)
            .setRequiresCharging(true)
            .setPersisted(true)
            .setPeriodic(TimeUnit.DAYS.toMillis(1))
        // On Android N and later, the 12-hour flex lets the job run anywhere in the last 12 hours
        // of each 24-hour period.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPeriodic(TimeUnit.DAYS.toMillis(1), TimeUnit.HOURS.toMillis(12))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(true)
                .setRequiresStorageNotLow(true)
        }
        // Declares about 50000 bytes downloaded and none uploaded, and marks the job as a prefetch
        // so the system can time it before app use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.setEstimatedNetworkBytes(50000, 0)
                .setPrefetch(true)
        }
        // Scheduling with an existing id replaces the pending job, so repeated launches do not
        // stack duplicates.
        jobScheduler.schedule(builder.build())
    }

    override fun onCreate() {
        super.onCreate()
        startKoin {
            // declare used Android context
            androidContext(this@TargetApplication.applicationContext)
            // declare modules
            modules(
                listOf(
                    repositoryModule,
                    networkModule,
                    messagingModule,
                    databaseModule
                )
            )
        }
        AppUtils.setAppContext(this)
        initSdks()
    }

    /**
     * Always logs locally; Crashlytics reporting is skipped under test.
     */
    override fun onError(e: Exception) {
        Timber.e(e)
        if (!AppUtils.isRunningUnderTest()) {
            crashReporter.recordException(e)
        }
    }

    override fun onMainActivityResumed() {
        val jobScheduler =
            this.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val isBackgroundExtra = PersistableBundle()
        isBackgroundExtra.putBoolean("is_background", false)
        // Uses id 67890, distinct from the periodic 12345, so this job does not replace the daily
        // one. The 1 ms latency and deadline make it run almost at once, and is_background false
        // lets the service tell it apart. Each resume replaces any still-pending one-off job.
        jobScheduler.schedule(
            JobInfo.Builder(
                67890,
                ComponentName(this, DataSyncJobService::class.java)
            )
                .setMinimumLatency(1)
                .setExtras(isBackgroundExtra)
                .setOverrideDeadline(1)
                .build()
        )
    }

    /**
     * A new LoginTracker is built on each call, so no state is shared between callers through this
     * method.
     */
    override fun getLoginTracker(): LoginTracker {
        return LoginTracker(applicationContext)
    }

    override fun getReviewsClient(): ReviewsClient {
        val client = BVConversationsClient.Builder(bazaarVoiceSdk).build()
        return ReviewsClient(client)
    }

    /**
     * Builds a new manager per call from the shared Firebase instances, preferences and
     * crashReporter.
     */
    override fun getPushChannelManager(): PushChannelManager {
        return PushChannelManager(
            FirebaseMessaging.getInstance(),
            preferences,
            FirebaseAnalytics.getInstance(this),
            crashReporter
        )
    }

    override fun onTerminate() {
        super.onTerminate()
        stopKoin()
    }

    private fun updatePushMessageSubscriptions() {
        val shouldSubscribeToShopPlus = RemoteConfigUtil.getInstance().isMyAccountReturnsEnabled()
        // The first configured start subscribes every channel, skipping TARGET_SHOP_PLUS while the
        // returns flag is off. Later starts only add shop plus once the flag turns on. For
        // example, with the flag off on first launch, shop plus stays unsubscribed and unmarked;
        // if the flag is on at a later launch, it is subscribed and marked once. Turning the flag
        // off never unsubscribes.
        if (!preferences.arePushNotificationsConfigured()) {
            //subscribe push channels one time
            for (pushChannel in PushNotificationChannel.values()) {
                if (pushChannel.name == PushNotificationChannel.TARGET_SHOP_PLUS.name && !shouldSubscribeToShopPlus) {
                    continue
                }
                preferences.subscribeToPushTag(pushChannel.tagName)
            }
            preferences.markPushNotificationsConfigured()
            if (shouldSubscribeToShopPlus) {
                preferences.markShopPlusPushConfigured()
            }
        } else {
            if (shouldSubscribeToShopPlus && !preferences.isShopPlusPushConfigured()) {
                preferences.subscribeToPushTag(PushNotificationChannel.TARGET_SHOP_PLUS.tagName)
                preferences.markShopPlusPushConfigured()
            }
        }
        // Runs on every non-test start, whether or not any tag changed above.
        getPushChannelManager().syncSubscriptions()
    }
}

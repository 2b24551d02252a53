/*
 * Tracks the device location and the store nearest to it, and publishes progress as LocationState
 * values wrapped in LazyValue through locationState. A caller starts tracking with observeLocation
 * for a lifecycle owner and ends it with stopObserving. requestLocation sends the user to the
 * permission or settings flow first when needed. Each fix is saved in AppPreferences together with
 * the nearest store id. readyState combines location updates with store list updates, so readiness
 * follows from whichever arrives last.
 */
package com.quarator.android.target.location

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.Store
import com.quarator.android.target.stores.StoreLocator
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.LazyValue
import com.quarator.android.target.support.MetricsConstants
import com.quarator.android.target.support.StringResources
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

object LocationTracker: KoinComponent {

    /**
     * Returns the object itself, because a Kotlin object has exactly one instance.
     */
    val instance: LocationTracker
        get() = this

    /**
     * The Koin injection is resolved lazily on first use. The resulting preferences hold
     * lastLocation, nearbyStoreId and the per-permission automatically-denied flags.
     */
    private val locationRepositoryLazy = inject<AppPreferences>()

    private val repository by locationRepositoryLazy

    private val storeFinderLazy = inject<StoreLocator>()

    private val storeFinder by storeFinderLazy

    /**
     * Starts at Loading, so observers receive a value before observeLocation has posted anything.
     */
    val locationState = MutableLiveData<LazyValue<LocationState>>(LazyValue(LocationState.Loading))

    /**
     * Starts false and is only ever set to true, by the two sources below.
     */
    val readyState = MediatorLiveData<Boolean>()

    init {
        // Whether the latest locationState is Available. The stores observer below reads
        // it, so readiness needs both a current location and a stores update.
        var hasLocation = false
        readyState.value = false
        // Like any MediatorLiveData, this reacts to its sources only while readyState itself has
        // an active observer.
        readyState.addSource(locationState, object : Observer<LazyValue<LocationState>> {
            override fun onChanged(lazyValue: LazyValue<LocationState>) {
                val state = lazyValue.value
                when(state) {
                    is LocationState.LocationResult.Available -> {
                        hasLocation = true
                        // Recomputes the nearest store before readiness flips, so code reacting to
                        // readyState sees the new store id.
                        updateNearStore(state.location)
                        readyState.value = true
                    }
                    else -> {
                        hasLocation = false
                    }
                }
            }
        })
        // A new store list can change which store is closest, so the nearest store is recomputed
        // from the saved location. Readiness is set only if the latest state is Available.
        readyState.addSource(storeFinder.getStoresLiveData(), object: Observer<List<Store>> {
            override fun onChanged(stores: List<Store>) {
                if (repository.lastLocation != null) {
                    updateNearStore(repository.lastLocation)

                    if (hasLocation) {
                        readyState.value = true
                    }
                }
            }
        })
    }

    private fun updateNearStore(location: Location?) {
        // A null location leaves the stored nearbyStoreId unchanged.
        location ?: return

        val nearest = storeFinder.findNearestStore(location)

        // When findNearestStore returns null, the previously stored id is kept.
        if (nearest != null) {
            repository.nearbyStoreId = nearest.storeId
            Timber.d("locationRepo updating near store %s", nearest.name)
        }
    }

    fun distanceBetween(start: Location, end: Location): Float {
        return start.distanceTo(end)
    }

    /**
     * Works from the saved last location, not a fresh fix, and returns null until one has been
     * saved. The distance comes from storeFinder.distanceToNearest.
     */
    fun getNearestStoreDistance(context: Context): Float? {
        val location = repository.lastLocation
        if (location != null) {
            Timber.v("${location.latitude} - ${location.longitude}")
            val distance = storeFinder.distanceToNearest(location)
            Timber.v("Nearest store distance is $distance")
            return distance
        }
        Timber.w("Last location is null")
        return null
    }

    val lastLocation: Location?
        get() = repository.lastLocation

    /**
     * Returns the stored id as it is, which can be an empty string after observeLocation received
     * a null fix.
     */
    fun getStoredStoreId(context: Context): String? {
        val nearbyStoreId = repository.nearbyStoreId
        if (nearbyStoreId != null) {
            return nearbyStoreId
        }
        return null
    }

    fun hasFinePermission(context: Context): Boolean {
        return AppUtils.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")
    }

    /**
     * Returns true only when fine permission is held and at least one provider is enabled. As a
     * side effect, clears the stored automatically-denied flag for fine location once that
     * permission is granted.
     */
    fun isLocationReady(context: Context): Boolean {
        val hasFinePermission = hasFinePermission(context)
        val locationEnabled = isLocationEnabled(context)

        if(hasFinePermission && repository.isPermissionAutomaticallyDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
            repository.setPermissionAutomaticallyDenied(Manifest.permission.ACCESS_FINE_LOCATION, false)
        }

        return hasFinePermission && locationEnabled
    }

    /**
     * Either provider is enough: with GPS off and network on, this returns true.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val manager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled || networkEnabled
    }

    /**
     * Checks run in this order: providers enabled, then fine permission, then subscription. Both
     * failed checks post ServicesDisabled, including the case of a missing permission.
     */
    fun observeLocation(owner: LifecycleOwner, context:Context, metricsCategory: String) {
        Timber.d("Owner: %s, context: %s",owner,context)
        if (isLocationEnabled(context)) {
            if (hasFinePermission(context)) {
                // Searching is posted before subscribing, so observers see that a lookup is under
                // way.
                locationState.value = LazyValue(LocationState.Searching)
                // Observing with the owner means the observer is removed automatically when the
                // owner is destroyed, or earlier through stopObserving.
                LocationLiveData.getInstance(context).observe(owner, object : Observer<Location> {
                    override fun onChanged(location: Location?) {
                        if (location != null) {
                            updateNearStore(location)
                            // The saved fix lets getNearestStoreDistance and the store list
                            // observer work from it later.
                            repository.saveLastLocation(location)
                            locationState.value = LazyValue(LocationState.LocationResult.Available(location))
                        } else {
                            val appContext = context.applicationContext
                            // A null fix is reported as Timeout when permission and providers are
                            // still on. It is reported as ServicesDisabled when either was lost in
                            // the meantime.
                            if (isLocationReady(appContext)) {
                                locationState.value = LazyValue(LocationState.LocationResult.Unavailable.Timeout)
                                EventTracker.trackEvent(context, "Location Timeout", metricsCategory)
                            } else {
                                locationState.value = LazyValue(LocationState.LocationResult.Unavailable.ServicesDisabled)
                            }
                            // Cleared to an empty string in both null cases.
                            repository.nearbyStoreId = ""
                        }
                    }
                })
                return
            } else {
                locationState.value = LazyValue(LocationState.LocationResult.Unavailable.ServicesDisabled)
            }
            return
        }
        locationState.value = LazyValue(LocationState.LocationResult.Unavailable.ServicesDisabled)
    }

    /** Removes what observeLocation and the owner's locationState observers added for the owner. */
    fun stopObserving(owner: LifecycleOwner, context: Context) {
        locationState.removeObservers(owner)
        LocationLiveData.getInstance(context).removeObservers(owner)
    }

    /**
     * Four outcomes are possible. With permission granted and location enabled, it posts
     * PermissionGranted. With permission granted but location disabled, it opens the settings
     * check activity. Without permission and with a rationale due, it shows a dialog leading to
     * the app's system settings. Otherwise it opens the permission request activity.
     */
    fun requestLocation(context: Context, metricsCategory: String) {
        val nextActivity: Intent = if(hasFinePermission(context)) {
            if (isLocationEnabled(context)) {
                locationState.value = LazyValue(LocationState.PermissionState.PermissionGranted)
                return
            }
            Intent(context, CheckGlobalLocationSettingsActivity::class.java)
        } else {
            // When a rationale is due, this path shows the settings dialog instead of prompting
            // for the permission again.
            if (AppUtils.shouldShowRationale(context, "android.permission.ACCESS_FINE_LOCATION")) {
                AlertDialog.Builder(context)
                    .setTitle(StringResources.getMessage("AlertOpenPermissionSettingsTitle"))
                    .setMessage(StringResources.getMessage("AlertOpenPermissionSettingsMessage") + " location.")
                    .setNegativeButton(StringResources.getMessage("ActionCancel"), DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                    })
                    .setPositiveButton(StringResources.getMessage("ActionContinue"), DialogInterface.OnClickListener { dialog, which ->
                        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.quarator.android.target")))
                        dialog.dismiss()
                    })
                    .create()
                    .show()
                return
            } else {
                Intent(context, RequestLocationPermissionActivity::class.java)
            }
        }

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that is not an
        // Activity. The metrics category travels as an extra.
        context.startActivity(nextActivity
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(MetricsConstants.metricsCategory, metricsCategory))
    }
}

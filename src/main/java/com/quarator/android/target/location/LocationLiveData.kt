/*
 * Delivers one device location fix at a time to lifecycle-aware observers through a single shared
 * instance. Each observe call starts a high-accuracy fused location request. The callback stops
 * that request at the first result or at an unavailability signal, and publishes that location, or
 * null. setValue raises a one-shot flag, and each caller's observer is wrapped so that only the
 * first wrapper run after a new value forwards it. Removing observers or going inactive also stops
 * the request.
 */
package com.quarator.android.target.location

import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.concurrent.atomic.AtomicBoolean

class LocationLiveData private constructor(context: Context) : MutableLiveData<Location>() {

    companion object {
        @Volatile
        private var instance: LocationLiveData? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the recheck inside the lock stops two threads from each constructing one. Only the first
         * caller's context is used; later contexts are ignored.
         */
        fun getInstance(context: Context) =
                instance ?: synchronized(this) {
                    instance ?: LocationLiveData(context).also { instance = it }
                }
    }

    private val updateIntervalMs: Long = 30 * 1000L

    private var locationRequest: LocationRequest? = null

    private var locationClient: FusedLocationProviderClient? = LocationServices.getFusedLocationProviderClient(context)

    private val locationCallback = object : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            // Updates stop before the value is published, so each request yields at most one
            // location, and another observe call is needed for a new fix.
            removeLocationUpdates()
            setValue(locationResult?.lastLocation)
        }

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            super.onLocationAvailability(locationAvailability)
            // When no location is available, observers get null and the request stops instead of
            // waiting.
            if (!locationAvailability.isLocationAvailable) {
                setValue(null)
                removeLocationUpdates()
            }
        }
    }

    /**
     * Starts the location request when an observer is attached for the given [LifecycleOwner].
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in Location>) {
        // The expiration duration counts from when it is set, so resetting it here gives each
        // observe call a fresh 30-second window. The non-null assertion relies on the init block
        // having built the request.
        locationRequest!!.apply {
            setExpirationDuration(updateIntervalMs)
        }
        // Results arrive on the calling thread's looper, which must be the main thread because the
        // callback calls setValue.
        locationClient?.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        super.observe(owner, wrappers.getOrPut(observer) { object : Observer<Location> {
            override fun onChanged(location: Location?) {
                if (pendingDelivery.compareAndSet(true, false)) {
                    observer.onChanged(location)
                }
            }
        } })
    }

    /**
     * Stops the location request.
     */
    override fun onInactive() {
        removeLocationUpdates()
        super.onInactive()
    }

    override fun removeObserver(observer: Observer<in Location>) {
        removeLocationUpdates()
        wrappers.values.removeAll { it === observer }
        val registered: Observer<in Location> = wrappers.remove(observer) ?: observer
        super.removeObserver(registered)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        removeLocationUpdates()
        super.removeObservers(owner)
    }

    // Set for every new value; observers only forward a value once while it is set
    private val pendingDelivery = AtomicBoolean(false)

    // The wrapper registered for each caller's observer, so removing the caller's observer removes its wrapper
    private val wrappers = HashMap<Observer<in Location>, Observer<Location>>()

    override fun setValue(value: Location?) {
        pendingDelivery.set(true)
        super.setValue(value)
    }

    private fun buildLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest!!.apply {
            setInterval(10000)
            setFastestInterval(5000)
            setExpirationDuration(updateIntervalMs)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
    }

    fun removeLocationUpdates() {
        locationClient?.removeLocationUpdates(locationCallback)
    }

    /**
     * This runs after every property initializer above, so the request exists before any observe
     * call can use it.
     */
    init {
        buildLocationRequest()
    }
}

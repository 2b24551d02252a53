/*
 * Models each stage of a location lookup as one closed hierarchy, so a `when` over it can be
 * exhaustive: loading, permission outcomes, searching, and a result that either carries a Location
 * or gives a reason for none.
 */
package com.quarator.android.target.location

import android.location.Location

sealed class LocationState {
    object Loading: LocationState()
    sealed class PermissionState: LocationState() {
        sealed class PermissionDenied: PermissionState() {
            object DeniedForever: PermissionDenied()
            object DeniedWithRationale: PermissionDenied()
            object DeniedOnce: PermissionDenied()
        }
        object PermissionGranted: PermissionState()
    }
    object Searching: LocationState()
    sealed class LocationResult: LocationState() {
        data class Available(val location: Location): LocationResult()
        sealed class Unavailable: LocationResult() {
            /**
             * LocationTracker posts Timeout when a null fix arrives while fine permission and a
             * provider are still on.
             */
            object Timeout: Unavailable()
            object ServicesDisabled: Unavailable()
        }
    }
}

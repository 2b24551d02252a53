/*
 * This is an invisible step of the location flow. onCreate records whether a rationale was already
 * due, then asks for the permission. On a grant, onRequestPermissionsResult hands back to
 * LocationTracker.requestLocation and passes on the metrics category extra. On a denial, it stores
 * the kind of denial in preferences and in locationState. Either way it finishes after the answer.
 */
package com.quarator.android.target.location

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.LazyValue
import com.quarator.android.target.support.MetricsConstants
import org.koin.android.ext.android.inject

/**
 * Started by LocationTracker.requestLocation when the fine location permission is missing: asks for
 * it, then goes on to the services check once granted, or reports which kind of denial it was.
 */
class RequestLocationPermissionActivity : AppCompatActivity() {

    private val preferences: AppPreferences by inject()

    private val permission = Manifest.permission.ACCESS_FINE_LOCATION

    // A rationale already due before asking means the user has turned the request down before.
    private var rationaleBefore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, because a recreated activity is still waiting on the same
        // request, whose result arrives here.
        if (savedInstanceState == null) {
            rationaleBefore = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            ActivityCompat.requestPermissions(this, arrayOf(permission), REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, which Android gives when the request is cancelled, counts as a
        // denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            // Emits PermissionGranted, or goes on to the settings check while services are off.
            LocationTracker.requestLocation(this, intent.getStringExtra(MetricsConstants.metricsCategory) ?: "")
        } else {
            // No rationale after a denial means "don't ask again": remembered, so the next request
            // sends the user to the app's settings instead.
            val rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
            // Stored under the permission name; the value is true exactly when no rationale is due
            // after this denial.
            preferences.setPermissionAutomaticallyDenied(permission, !rationale)
            LocationTracker.locationState.value = LazyValue(
                when {
                    !rationale -> LocationState.PermissionState.PermissionDenied.DeniedForever
                    rationaleBefore -> LocationState.PermissionState.PermissionDenied.DeniedWithRationale
                    else -> LocationState.PermissionState.PermissionDenied.DeniedOnce
                }
            )
        }
        finish()
    }

    companion object {
        /**
         * This is the only request made, and the result handler does not check the code.
         */
        private const val REQUEST_CODE = 1
    }
}

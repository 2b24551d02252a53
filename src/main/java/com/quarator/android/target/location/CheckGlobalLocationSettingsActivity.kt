/*
 * A screen with no UI of its own. onCreate launches the system settings once, and onActivityResult
 * writes one new LazyValue into LocationTracker.locationState and finishes, so whoever observes
 * that state receives the outcome.
 */
package com.quarator.android.target.location

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.quarator.android.target.support.LazyValue

/**
 * Started by LocationTracker.requestLocation when the permission is granted but location services are
 * off: opens the system location settings and, back from there, reports whether they are on now.
 */
class CheckGlobalLocationSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, because after a recreation the settings screen is already open
        // and its result still arrives here.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The settings screen gives no result, so the providers are checked again.
        LocationTracker.locationState.value = LazyValue(
            if (LocationTracker.isLocationEnabled(this)) LocationState.PermissionState.PermissionGranted
            else LocationState.LocationResult.Unavailable.ServicesDisabled
        )
        // Closes whichever state was set, so the calling screen shows again.
        finish()
    }

    companion object {
        /**
         * This is the only request the activity starts, and onActivityResult does not check the
         * code.
         */
        private const val REQUEST_CODE = 1
    }
}

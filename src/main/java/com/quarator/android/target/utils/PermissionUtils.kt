/*
 * Exposes the camera permission request code, reading it from MetricsConstants on each access
 * instead of storing it.
 */
package com.quarator.android.target.utils

import com.quarator.android.target.support.MetricsConstants

object PermissionUtils {

    /**
     * The request code the camera permission is asked with (BarcodeCameraFragment), 104.
     */
    val requestCode: Int
        get() = MetricsConstants.getCameraPermissionRequestCode()
}

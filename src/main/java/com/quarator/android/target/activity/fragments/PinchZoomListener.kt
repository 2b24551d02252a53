package com.quarator.android.target.activity.fragments

import android.view.ScaleGestureDetector
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo

/**
 * This class contains a callback on [ScaleGestureDetector.OnScaleGestureListener]
 * @param cameraInfo Current [CameraInfo] used to get current zoom ratio in [onScale], which changes with
 * pinch to zoom gesture
 * @param cameraControl [CameraControl] which receives the new zoom ratio after pinch to zoom gesture
 * @see [ScaleGestureDetector.OnScaleGestureListener]
 */
class PinchZoomListener(
  private val cameraInfo: CameraInfo,
  private val cameraControl: CameraControl
) : SimpleOnScaleGestureListener() {

  /**
   * The new ratio is the current ratio times the pinch factor, so 2.0 × 1.1 gives 2.2. Returning
   * true makes the detector measure the next factor from this event, so changes stay incremental.
   * Without a zoom state, 0 is used.
   */
  override fun onScale(detector: ScaleGestureDetector): Boolean {
    val currentZoomRatio = cameraInfo.zoomState.value?.zoomRatio ?: 0F
    cameraControl.setZoomRatio(currentZoomRatio * detector.scaleFactor)
    return true
  }
}

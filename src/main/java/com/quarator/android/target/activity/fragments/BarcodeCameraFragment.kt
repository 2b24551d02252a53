/*
 * Abstract base fragment that turns camera input into a single barcode callback for subclasses.
 * When AppUtils reports a test run, startCamera launches the system image capture intent and
 * onActivityResult scans the returned thumbnail. Otherwise startCamera waits for the CameraX
 * provider and then, on the main executor, binds a preview and an image analysis use case to this
 * fragment's lifecycle, with pinch zoom and tap-to-focus on the viewfinder. Both paths share the
 * barcodeFound latch, so only the first barcode is reported until a subclass resets it. Subclasses
 * must set viewFinder before startCamera and must call it once the view is attached to a display.
 */
package com.quarator.android.target.activity.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.quarator.android.target.activity.productscanner.StatusViewModel as MainActivityViewModel
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.BarcodeAnalyzer
import com.quarator.android.target.support.MetricsConstants
import com.quarator.android.target.support.StringResources
import timber.log.Timber

/**
 * Barcode detection implementation using CameraX (ImageAnalysis and Preview use case)
 * @see [BarcodeAnalyzer]
 */
abstract class BarcodeCameraFragment : BaseToolbarFragment() {

  lateinit var mMainActivityViewModel: MainActivityViewModel
  /**
   * Must be assigned before startCamera; its display rotation sets up both use cases and the
   * analyzer, and it receives the preview surface.
   */
  lateinit var viewFinder: PreviewView
  private var preview: Preview? = null
  private var imageAnalysis: ImageAnalysis? = null
  private var camera: Camera? = null
  private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
  /**
   * Latch shared by both scanning paths: once true, later detections are dropped until a subclass
   * sets it back to false.
   */
  var barcodeFound = false
  /**
   * Links the capture intent sent in startCamera to the check in onActivityResult.
   */
  private val imageCaptureRequestCode = 1234

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only the test-mode capture result is handled; other request codes and cancelled captures do
    // nothing.
    if (AppUtils.isRunningUnderTest() && requestCode == imageCaptureRequestCode && resultCode == Activity.RESULT_OK) {
      // With no output URI, the capture intent returns a small thumbnail under the "data" extra;
      // the force unwraps throw if it is missing.
      val imageBitmap = data!!.extras!!["data"] as Bitmap
      val bitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, true)
      BarcodeAnalyzer(0) { barcodeList ->
        barcodeList.forEach { barcode ->
          if (!barcodeFound) {
            vibrateDevice()
            onBarcodeDetected(barcode.rawValue!!)
            barcodeFound = true
          }
        }
      }.scanBitmap(bitmap)
    }
  }


  /**
   * Receives the raw value of the first barcode seen after barcodeFound was reset.
   */
  abstract fun onBarcodeDetected(barcode: String)

  fun startCamera() {
    if (AppUtils.isRunningUnderTest()) {
      val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      startActivityForResult(cameraIntent, imageCaptureRequestCode)
    } else {

      val cameraSelector =
        CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
      // The provider arrives asynchronously, so all binding happens in the listener below, which
      // runs on the main thread as CameraX binding and view access require.
      cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
      cameraProviderFuture.addListener({
        val cameraProvider = cameraProviderFuture.get()
        preview = Preview.Builder()
          .setTargetAspectRatio(AspectRatio.RATIO_4_3)
          .setTargetRotation(viewFinder.display.rotation)
          .build()

        // Display rotation is a Surface.ROTATION_* index from 0 to 3, so multiplying by 90 gives
        // degrees; for example ROTATION_90 (1) becomes 90.
        val barcodeAnalyzer = BarcodeAnalyzer(viewFinder.display.rotation * 90) { barcodeList ->

          barcodeList.forEach { barcode ->
            if (!barcodeFound) {
              vibrateDevice()
              onBarcodeDetected(barcode.rawValue!!)
              // The flag is set after the callback, so any further barcodes in this same list are
              // also skipped.
              barcodeFound = true
            }
          }
        }

        // KEEP_ONLY_LATEST drops frames while the analyzer is busy, so analysis always works on
        // the newest frame instead of a queue.
        imageAnalysis = ImageAnalysis.Builder()
          .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
          .setTargetRotation(viewFinder.display.rotation)
          .build()
          .also {
            // Analysis runs on a background pool, so on this path onBarcodeDetected is called off
            // the main thread.
            it?.setAnalyzer(AsyncTask.THREAD_POOL_EXECUTOR, barcodeAnalyzer)
          }

        // Clearing earlier bindings stops a repeated startCamera call from binding the use cases
        // twice.
        cameraProvider.unbindAll()
        try {
          camera = cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            preview,
            imageAnalysis
          )
          preview?.setSurfaceProvider(viewFinder.surfaceProvider)
          // Attach the pinch to zoom gesture
          val cameraControl = camera!!.cameraControl
          val cameraInfo = camera!!.cameraInfo
          val pinchToZoomListener = PinchZoomListener(cameraInfo, cameraControl)
          val scaleGestureDetector = ScaleGestureDetector(context, pinchToZoomListener)

          // Every touch goes to the scale detector first, so pinches zoom while a single tap also
          // focuses.
          viewFinder.setOnTouchListener { view, event ->
            scaleGestureDetector.onTouchEvent(event)
            when (event.action) {
              // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
              MotionEvent.ACTION_DOWN -> return@setOnTouchListener true
              MotionEvent.ACTION_UP -> {
                val factory = viewFinder.meteringPointFactory
                // The factory maps view coordinates to a camera metering point, so focus lands
                // where the user tapped.
                val meteringPoint = factory.createPoint(event.x, event.y)
                val action = FocusMeteringAction.Builder(meteringPoint).build()
                cameraControl.startFocusAndMetering(action)
                // Reports the tap as a click for accessibility services.
                view.performClick()
              }
              else -> return@setOnTouchListener false
            }
            return@setOnTouchListener true
          }
        } catch (e: Exception) {
          // Binding errors, such as no back camera, are reported to the application and logged
          // instead of crashing; the camera then stays unbound.
          val application = requireActivity().application as TargetApplicationInterface
          application.onError(e)
          Timber.e(e)
        }
      }, ContextCompat.getMainExecutor(requireContext()))
    }
  }


  fun requestCameraPermission() {
    AppUtils.showPermissionDialog(
      Manifest.permission.CAMERA,
      MetricsConstants.getCameraPermissionRequestCode(),
      StringResources.getMessage("Camera"),
      activity
    )
  }

  /**
   * Does nothing once the fragment is detached and context is null. API 26+ uses a 150 ms one-shot
   * VibrationEffect; older versions call the duration-only overload.
   */
  private fun vibrateDevice() {
    context?.run {
      val vibrationDuration = 150L
      val sdk = Build.VERSION.SDK_INT
      val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
      if (sdk >= Build.VERSION_CODES.O) {
        vibrator.vibrate(
          VibrationEffect.createOneShot(
            vibrationDuration,
            VibrationEffect.DEFAULT_AMPLITUDE
          )
        )
      } else {
        vibrator.vibrate(vibrationDuration)
      }
    }
  }


  override fun onDestroyView() {
    super.onDestroyView()

  }
}

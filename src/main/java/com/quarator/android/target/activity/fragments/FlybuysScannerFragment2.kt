/*
 * Scans Flybuys card barcodes with the inherited camera pipeline and registers the card through
 * FlybuysViewModel. When its view is created it resets the detection latch, binds the viewfinder,
 * and either starts scanning or shows a camera permission rationale. If permission was missing, it
 * watches the activity-scoped view model flag and re-checks once that flag turns true. A value
 * that matches the Flybuys pattern is normalised by ShopUtils.buildBarcode and sent, and the
 * integer code in the response picks the next screen, login, an invalid-card dialog or an error
 * screen. While a request is in flight, a progress bar shows and the manual entry button is
 * locked.
 */
package com.quarator.android.target.activity.fragments

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.productscanner.FlybuysViewModel
import com.quarator.android.target.activity.productscanner.StatusViewModel as MainActivityViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView
import timber.log.Timber

/**
 * Barcode scanner for Flybuys cards
 */
class FlybuysScannerFragment2 : BarcodeCameraFragment() {
  private lateinit var flybuysVm: FlybuysViewModel
  val cameraAllowMessage = "Flybuys Scanner Camera Allow"
  val cameraDenyMessage = "Flybuys Scanner Camera Deny"
  /**
   * Source tag passed to every ErrorFragment shown here; it also serves as the page title.
   */
  private val flybuysSource = "flybuys"

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Cleared so that a recreated view reports its first barcode again.
    barcodeFound = false
    // Must be set before updateCameraState, since startCamera reads its display and surface
    // provider.
    viewFinder = view.findViewById(R.id.view_finder_scanner)
    updateCameraState()
    observeCameraPermission()
    setScannerTitle()
    requireView().findViewById<Button>(R.id.manualFlybuysEntryBtn).setOnClickListener {
      navigator.startFragment(FlybuysManualFragment())
    }
  }


  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Flybuys model is scoped to this fragment, while the status model is activity-scoped so a
    // permission result posted by the activity reaches this fragment.
    flybuysVm = ViewModelProvider(this).get(FlybuysViewModel::class.java)
    mMainActivityViewModel = ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)
    return inflater.inflate(R.layout.fragment_scan_flybuys, container, false)
  }

  override fun setupToolbar(toolbar: Toolbar?, titleview: ToolbarTitleView?) {
    titleview?.title?.text = StringResources.getMessage("FlybuysNavigationBarTitle")
  }

  override fun onBarcodeDetected(barcode: String) {
    // Only values matching the Flybuys pattern are registered; anything else opens an error
    // screen. Both outcomes are tracked with the normalised number.
    if (Patterns.matches(barcode, Patterns.FLYBUYS)) {
      registerFlybuysCard(barcode)
      EventTracker.trackEvent(
        context,
        "Scan Flybuys",
        "Account",
        "Barcode",
        barcode,
        "flybuys no",
        ShopUtils.buildBarcode(barcode)
      )
    } else {
      navigator.startFragment(
        ErrorFragment.newInstance(
          StringResources.getMessage("NotValidFlybuysMessage"),
          StringResources.getMessage("FlybuysBarcodeTitle"),
          null,
          flybuysSource
        ),
        true
      )
      EventTracker.trackEvent(
        context,
        "Scan Flybuys Invalid",
        "Account",
        "Barcode",
        barcode,
        "flybuys no",
        ShopUtils.buildBarcode(barcode)
      )
    }
  }

  private fun registerFlybuysCard(barcode: String) {
    // When buildBarcode returns null, nothing is shown or sent.
    ShopUtils.buildBarcode(barcode)?.let { flybuysNo ->
      showProgress()
      // Observing with viewLifecycleOwner removes the observer when this view is destroyed.
      flybuysVm.updateFlybuys(flybuysNo)
        .observe(viewLifecycleOwner) { it ->
          hideProgress()
          // Progress is hidden for every emission; statuses other than SUCCESS and ERROR are then
          // ignored.
          when (it.status) {
            Resource.Status.SUCCESS -> {
              when (it.data) {
                // Success moves on to FlybuysScannerFragment, a separate class from this one.
                200 -> {
                  navigator.startFragment(FlybuysScannerFragment(), false)
                }
                // The raw scanned value is stored here, not the normalised number, before login
                // opens.
                403, 302 -> {
                  // kept so that login can move the card onto the account
                  appPreferences.setFlybuysBarcode(barcode)
                  openLogin()
                }
                400 -> {
                  // The dialog's OK button uses the shared DismissDialogListener to close it.
                  val builder = AlertDialog.Builder(context)
                  builder.setTitle(StringResources.getMessage("FlybuysNavigationBarTitle"))
                    .setMessage(StringResources.getMessage("FlybuysManualInvalidCardMessage"))
                    .setPositiveButton(
                      "OK",
                      DismissDialogListener
                    )
                  builder.create().show()
                }
                else -> {
                  // Any other code in the response shows a generic error screen.
                  showMessage(StringResources.getMessage("SomethingIsWrongMessage"))
                }
              }
            }
            Resource.Status.ERROR -> {
              Timber.e(it.error)
              // Maps the error type to a message.
              showErrorForState(it.errorType)
            }
            else -> {
            }
          }
        }
    }

  }


  private fun updateCameraState() {
    // Permission is checked again on every call, so the same method either starts the scanner or
    // shows the rationale.
    if (AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
      startBarcodeScanner()
    } else {
      showCameraRationale()
    }
  }

  private fun showCameraRationale() {
    requireView().findViewById<View>(R.id.layout_camera_rational).visibility = View.VISIBLE
    requireView().findViewById<View>(R.id.view_no_camera_product_scanner).visibility =
      View.VISIBLE
    // Tapping the permit button opens the permission dialog; the outcome comes back through
    // observeCameraPermission.
    requireView().findViewById<Button>(R.id.btn_camera_rationale_permit)?.setOnClickListener {
      requestCameraPermission()
    }
  }

  private fun startBarcodeScanner() {
    requireView().findViewById<View>(R.id.layout_camera_rational).visibility = View.GONE
    requireView().findViewById<View>(R.id.view_no_camera_product_scanner).visibility =
      View.GONE
    // Posting waits until viewFinder is attached and laid out, so startCamera can read its display
    // rotation.
    viewFinder.post {
      startCamera()
    }
  }


  private fun showErrorForState(errorType: Resource.ErrorType?) {
    // A null type counts as a server error; types other than the two handled return without
    // showing anything.
    val type = errorType ?: Resource.ErrorType.SERVER_ERROR
    val key =
      when (type) {
        Resource.ErrorType.NETWORK_UNAVAILABLE -> {
          Timber.d("No internet")
          "NetworkUnavailable"
        }
        Resource.ErrorType.SERVER_ERROR -> {
          Timber.d("Server problem")
          "SomethingIsWrongMessage"
        }
        else -> return
      }
    showMessage(StringResources.getMessage(key))
  }

  private fun openLogin() {
    val intent = Intent(activity, LoginActivity::class.java).apply {
      putExtra(
        "web_url",
        appPreferences.getLoginUrl(activity)
      )
      putExtra(
        "activity_title",
        StringResources.getMessage("LoginNavigationBarTitle")
      )
    }
    // Request code 1 comes back to the inherited onActivityResult, which acts only on its own
    // capture code.
    startActivityForResult(
      intent,
      1
    )
  }

  private fun observeCameraPermission() {
    // The observer is registered only if permission is missing when the view is created.
    if (!AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
      mMainActivityViewModel.flag.observe(viewLifecycleOwner) { cameraPermission ->

        if (cameraPermission) {
          if (AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
            EventTracker.trackEvent(context, cameraAllowMessage, "General")
          } else {
            EventTracker.trackEvent(context, cameraDenyMessage, "General")
          }
          updateCameraState()

        }
      }
    }
  }

  /**
   * Hiding progress also makes manual entry clickable again; showProgress reverses both.
   */
  private fun hideProgress() {
    requireView().findViewById<ProgressBar>(R.id.progress_bar_scan_flybuys).visibility = View.GONE
    requireView().findViewById<Button>(R.id.manualFlybuysEntryBtn).isClickable = true
  }

  private fun showProgress() {
    requireView().findViewById<ProgressBar>(R.id.progress_bar_scan_flybuys).visibility =
      View.VISIBLE
    requireView().findViewById<Button>(R.id.manualFlybuysEntryBtn).isClickable = false
  }

  private fun setScannerTitle() {
    requireView().findViewById<TextView>(R.id.txt_scanner_title).text =
      StringResources.getMessage("FlybuysScannerDescription")

  }

  private fun showMessage(message: String?) {
    navigator.startFragment(
      ErrorFragment.newInstance(
        message,
        StringResources.getMessage("FlybuysNavigationBarTitle"),
        null,
        flybuysSource
      ), true
    )
  }

  override fun getPageTitle(): String =
    flybuysSource

  override fun onDestroyView() {
    super.onDestroyView()

  }

}

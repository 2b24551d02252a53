/*
 * Runs the camera barcode scanner and opens product details for a detected barcode. onCreateView
 * fetches a view model shared through the activity. onViewCreated resets barcodeFound, binds
 * viewFinder, then either starts the camera or shows a rationale with a button that requests
 * camera permission. When permission was missing, the fragment watches the shared flag, logs an
 * allow or deny event and checks the permission again.
 */
package com.quarator.android.target.activity.fragments

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quarator.android.target.R
import com.quarator.android.target.activity.productscanner.StatusViewModel as MainActivityViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView

class ProductScannerFragment : BarcodeCameraFragment() {
    private val title: String = "Product Scanner"
    /**
     * Event names passed to EventTracker with the category General when the shared flag turns
     * true.
     */
    val cameraAllowTag = "Product Scanner Camera Allow"
    val cameraDenyTag = "Product Scanner Camera Deny"

    override fun getPageTitle(): String {
        return title
    }

    /**
     * Shows the rationale panel and the no-camera view; the button is looked up as nullable, so a
     * layout without it shows the panel with no request action.
     */
    private fun showPermissionRationale() {
        requireView().findViewById<View>(R.id.layout_camera_rational).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_no_camera_product_scanner).visibility = View.VISIBLE
        val requestButton: Button? = requireView().findViewById(R.id.btn_camera_rationale_permit)
        requestButton?.setOnClickListener {
            requestCameraPermission()
        }
    }

    /**
     * With CAMERA granted the camera starts; otherwise the rationale is shown, and nothing else
     * changes.
     */
    private fun checkCameraPermission() {
        if (AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
            showScanner()
        } else {
            showPermissionRationale()
        }
    }

    private fun showScanner() {
        requireView().findViewById<View>(R.id.layout_camera_rational).visibility = View.GONE
        requireView().findViewById<View>(R.id.view_no_camera_product_scanner).visibility = View.GONE
        // post runs startCamera later from the view finder's message queue rather than inside the
        // current call.
        viewFinder.post { startCamera() }
    }

    private fun observeCameraPermission() {
        if (!AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
            // Only observed when permission was missing at view creation. A true flag doesn't mean
            // granted: the permission is checked again to choose the allow or deny event. The
            // owner is the view, so a new view observes once more.
            mMainActivityViewModel.flag.observe(viewLifecycleOwner, Observer { isGranted ->
                if (isGranted) {
                    if (AppUtils.isPermissionGranted(context, Manifest.permission.CAMERA)) {
                        EventTracker.trackEvent(context, cameraAllowTag, "General")
                    } else {
                        EventTracker.trackEvent(context, cameraDenyTag, "General")
                    }
                    checkCameraPermission()
                }
            })
        }
    }

    private fun showOnboardingDescription() {
        requireView().findViewById<TextView>(R.id.txt_scanner_title).text =
                StringResources.getMessage("ProductScannerOnboardingDescription")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        // Both assignments must come before checkCameraPermission, because showScanner posts to
        // viewFinder.
        barcodeFound = false
        viewFinder = view.findViewById(R.id.view_finder_product_scanner)
        checkCameraPermission()
        observeCameraPermission()
        showOnboardingDescription()
    }

    override fun setupToolbar(toolbar: Toolbar?, toolbarTitleView: ToolbarTitleView?) {
        toolbarTitleView?.title?.text = StringResources.getMessage("ProductScannerNavigationBarTitle")
    }

    override fun onBarcodeDetected(barcode: String) {
        // Opens the details screen for the scanned code through createForApn.
        navigator.startFragment(ProductScannerDetailsFragment.createForApn(barcode))
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so this is the same instance the activity holds; it is set
        // before inflation because the observer set up in onViewCreated reads it.
        mMainActivityViewModel = ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)
        return inflater.inflate(R.layout.fragment_product_scanner, container, false)
    }
}

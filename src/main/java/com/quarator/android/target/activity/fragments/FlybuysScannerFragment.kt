/*
 * Shows a flybuys card number as text and as an EAN-13 barcode image, and lets the user remove it.
 * The number comes from the "barcode" argument that newInstance sets. When that argument is absent
 * or empty, the number is fetched with FlybuysViewModel.getFlybuysInfo instead. The response code
 * then decides whether the barcode is rendered, the user is sent to LoginActivity, or the error
 * panel is shown. Removal passes through a confirmation dialog to FlybuysViewModel.removeFlybuys,
 * using the formatted number that renderBarcode stores. Both view-model calls show the progress
 * bar and block the remove button until their LiveData emits, and both observers are bound to the
 * view's lifecycle.
 */
package com.quarator.android.target.activity.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.productscanner.FlybuysViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.databinding.ProductDetailBinding
import com.quarator.android.target.domain.FlybuysInfoResponse
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView
import timber.log.Timber

class FlybuysScannerFragment: BaseToolbarFragment() {

    override fun getPageTitle(): String
        = "flybuys"

    /**
     * Raw card number. It is read from the arguments in onCreateView and overwritten by the
     * server's barCode after a fetch returns 200.
     */
    var barcode: String? = null

    /**
     * Display form built by ShopUtils.buildBarcode. It stays null until renderBarcode runs, and
     * removeBarcode does nothing while it is null.
     */
    private var formattedBarcode: String? = null

    private lateinit var binding: ProductDetailBinding

    private lateinit var flybuysVm: FlybuysViewModel

    override fun setupToolbar(
        toolbar: Toolbar?,
        toolbarTitleView: ToolbarTitleView?
    ) {
        toolbarTitleView?.let {
            it.title?.text = StringResources.getMessage("FlybuysNavigationBarTitle");
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        barcode = arguments?.getString("barcode")
        binding = ProductDetailBinding.inflate(inflater, container, false)
        flybuysVm = ViewModelProvider(this).get(FlybuysViewModel::class.java)
        // loadContent reads both binding and flybuysVm, so it must run after both are assigned
        // above.
        loadContent()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadContent() {
        trackScreenView()
        // A null or empty number means none was passed in, so it is fetched. A number that was
        // passed in is only checked against the pattern and never fetched.
        if(barcode.isNullOrEmpty() == true) {
            showRemoveProgress()
            // The progress bar is hidden on every emission, whatever its status. Statuses other
            // than SUCCESS and ERROR fall through with no further change.
            flybuysVm.getFlybuysInfo().observe(viewLifecycleOwner, Observer<Resource<FlybuysInfoResponse>>{
                resource ->

                hideRemoveProgress()

                when(resource.status) {
                    Resource.Status.SUCCESS -> {
                        resource.data?.run {
                            when(this.code) {
                                // The code is read from the response body, so a request that
                                // succeeded can still lead to login or to the error panel.
                                200 -> {
                                    barcode = this.barCode
                                    // A number that fails the pattern is still stored, but nothing
                                    // is drawn and no error is shown.
                                    if(Patterns.matches(barcode, Patterns.FLYBUYS_BARCODE)) {
                                        renderBarcode()
                                    }
                                }
                                // Codes 403 and 302 are both handled by sending the user to the
                                // login screen.
                                403, 302 ->     navigateToLogin()
                                else -> {
                                    showErrorView(StringResources.getMessage("SomethingIsWrongMessage"))
                                }
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        Timber.e(resource.error)
                        showErrorMessage(resource.errorType)
                    }
                    else -> {
                    }
                }
            })
        } else {
            if(Patterns.matches(barcode, Patterns.FLYBUYS_BARCODE)) {
                renderBarcode()
            }
        }
    }

    private fun renderBarcode() {
        formattedBarcode = ShopUtils.buildBarcode(barcode)
        binding.flybuysNumber.text = formattedBarcode
        // The image encodes the raw number, not the formatted one. Its 300 by 100 dp size is
        // converted to pixels for the current screen density.
        val bitmap = BarcodeEncoder().encodeBitmap(barcode, BarcodeFormat.EAN_13,
            common.ui.android.util.DensityUtils.dpToPx(context, 300.0f), common.ui.android.util.DensityUtils.dpToPx(context, 100.0f))
        binding.barcodeView.setImageBitmap(bitmap)
        binding.flybuysNumberInstore.text = barcode
        // The listener is set only here, so removal can start only after a number that matches the
        // pattern has been rendered.
        binding.removeBarcode.setOnClickListener {
            showRemoveConfirmation()
        }
    }

    /**
     * The retry button's listener in showErrorView reaches this, and it undoes exactly the
     * visibility changes that showErrorView made.
     */
    private fun showBarcodeDetails() {
        binding.barcodeView.visibility = View.VISIBLE
        binding.removeBarcode.visibility = View.VISIBLE
        binding.flybuysBarcodeSubtitle.visibility = View.VISIBLE
        binding.flybuysBarcodeTitle.visibility = View.VISIBLE
        binding.flybuysNumber.visibility = View.VISIBLE
        binding.flybuysNumberInstore.visibility = View.VISIBLE
        binding.flybuysNumberTitle.visibility = View.VISIBLE

        binding.errorViewFlybuysDetails.errorView.visibility = View.GONE
        binding.errorViewFlybuysDetails.errorImage.visibility = View.GONE

        binding.errorViewFlybuysDetails.retryButton.visibility = View.GONE
        binding.errorViewFlybuysDetails.errorMessageView.visibility = View.GONE
    }

    private fun showErrorView(errorMessage: String) {
        binding.errorViewFlybuysDetails.errorView.visibility = View.VISIBLE
        binding.errorViewFlybuysDetails.errorImage.visibility = View.VISIBLE

        binding.errorViewFlybuysDetails.retryButton.visibility = View.VISIBLE
        binding.errorViewFlybuysDetails.errorMessageView.visibility = View.VISIBLE
        binding.errorViewFlybuysDetails.errorTitleView.text = errorMessage
        // Retry is relabelled OK. Pressing it swaps the error panel back for the barcode views
        // without reloading anything.
        binding.errorViewFlybuysDetails.retryButton.text = "OK"

        binding.barcodeView.visibility = View.GONE
        binding.removeBarcode.visibility = View.GONE
        binding.flybuysBarcodeSubtitle.visibility = View.GONE
        binding.flybuysBarcodeTitle.visibility = View.GONE
        binding.flybuysNumber.visibility = View.GONE
        binding.flybuysNumberInstore.visibility = View.GONE
        binding.flybuysNumberTitle.visibility = View.GONE

        binding.errorViewFlybuysDetails.retryButton.setOnClickListener {
            showBarcodeDetails()
        }
    }

    private fun showRemoveProgress() {
        binding.progressBarRemoveFlybuys.visibility = View.VISIBLE;
        // Disabling clicks stops a second removal from starting while a request is still running.
        binding.removeBarcode.isClickable = false;
    }

    private fun hideRemoveProgress() {
        binding.progressBarRemoveFlybuys.visibility = View.GONE;
        binding.removeBarcode.isClickable = true;
    }

    private fun showRemoveConfirmation() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.remove_flybuys_title))
                .setMessage(getString(R.string.remove_flybuys_message))
        // Only the positive button triggers removal. Dismissing the dialog any other way removes
        // nothing.
        builder.setPositiveButton("YES", object :DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                removeBarcode()
            }
        }).setNegativeButton("CANCEL", CancelClickListener)

        // Create the AlertDialog object and show it
        builder.create().show()
    }

    private fun removeBarcode() {
        formattedBarcode?.run {
            showRemoveProgress()
            // Sends the formatted number, not the raw one. The response codes are handled the same
            // way as in the fetch, except that failures are also tracked.
            flybuysVm.removeFlybuys(this).observe(viewLifecycleOwner, Observer<Resource<Int>>{
                resource ->
                hideRemoveProgress()
                when(resource.status) {
                    Resource.Status.SUCCESS -> {
                        // The result is a status code, matched like the
                        // fetch response codes.
                        when(resource.data) {
                            200 -> {
                                EventTracker.trackEvent(context,"Flybuys Remove Successful", "Account", "firebase screen", pageTitle)
                                // On success, this screen is replaced by FlybuysScannerFragment2.
                                navigator.showFragment(FlybuysScannerFragment2(),false)
                            }
                            403, 302 ->     navigateToLogin()
                            else -> {
                                EventTracker.trackEvent(context,"Flybuys Remove Failure", "Account", "firebase screen", pageTitle)
                                showErrorView(StringResources.getMessage("SomethingIsWrongMessage"))
                            }
                        }
                    }
                    Resource.Status.ERROR -> {
                        Timber.e(resource.error)
                        showErrorMessage(resource.errorType)
                    }
                    else -> {
                    }
                }
            })
        }
    }
    /**
     * A stateless singleton, so one instance serves every dialog. Cancelling closes the dialog and
     * nothing is removed.
     */
    private object CancelClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    private fun showErrorMessage(errorType: Resource.ErrorType?) {
        val errorMessage: String
        // A missing type counts as a server error. Any type other than the two handled below
        // returns early, leaving the screen unchanged.
        val type = errorType ?: Resource.ErrorType.SERVER_ERROR
        val tag: String
        when (type) {
            Resource.ErrorType.NETWORK_UNAVAILABLE -> {
                Timber.e("No internet")
                tag = "NetworkUnavailable"
            }
            Resource.ErrorType.SERVER_ERROR -> {
                Timber.e("Server problem")
                tag = "SomethingIsWrongMessage"
            }
            else -> return
        }

        // The tag selects a message from StringResources. For example, NETWORK_UNAVAILABLE shows
        // the message stored under "NetworkUnavailable".
        errorMessage = StringResources.getMessage(tag)
        showErrorView(errorMessage)
    }

    private fun navigateToLogin() {
        val intent = Intent(activity, LoginActivity::class.java)
        // The login URL comes from the app preferences for the current activity, and the title
        // comes from StringResources.
        intent.putExtra("web_url", appPreferences.getLoginUrl(activity))
        intent.putExtra("activity_title", StringResources.getMessage("LoginNavigationBarTitle"))
        // Request code 1 identifies this launch to any onActivityResult handler.
        startActivityForResult(intent, 1)
    }
    private fun trackScreenView() {
        // Runs once per loadContent call, which happens each time the view is created.
        EventTracker.trackEvent(context, "Flybuys DetailsScreen View", "Account", "firebase screen", pageTitle)
    }

    companion object {

        fun newInstance(barcode: String?): FlybuysScannerFragment {
            val fragment = FlybuysScannerFragment()
            val arguments = Bundle()
            // The number is trimmed before it is stored; for example, "  123 " becomes "123". A
            // number that is only spaces becomes empty, and a null number adds no key. In both
            // cases loadContent fetches the number instead.
            barcode?.run { arguments.putString("barcode", this.trim()) }
            fragment.arguments = arguments
            return fragment
        }
    }
}

/*
 * Lets the user type a card number by hand, checks its prefix and length while they type, and
 * sends it through FlybuysViewModel when the add button is pressed. onCreateView inflates the
 * binding and obtains the view model before setupListeners runs, because both listeners use them.
 * The LiveData returned by updateFlybuys decides the outcome. A status code inside a successful
 * response picks navigation, a login redirect, a dialog or an error panel, and an error response
 * is turned into a message by its error type. The input form and the error panel share one layout,
 * and showInputForm and showErrorState swap between them.
 */
package com.quarator.android.target.activity.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.quarator.android.target.R
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.productscanner.FlybuysViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.databinding.InputFormBinding as FragmentFlybuysManualEntryBinding
import com.quarator.android.target.repository.Resource
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.views.ToolbarTitleView
import timber.log.Timber

class FlybuysManualFragment : BaseToolbarFragment() {
    override fun getPageTitle(): String = "flybuys"
    private lateinit var flybuysViewModel: FlybuysViewModel
    private lateinit var binding : FragmentFlybuysManualEntryBinding;
    /**
     * Accepted numbers must begin with these six digits and be 16 characters long; the prefix is
     * only judged once at least six characters are present.
     */
    private val cardPrefix = "600894"

    override fun setupToolbar(toolbar: Toolbar?, toolbarTitleView: ToolbarTitleView?) {
        toolbarTitleView?.title?.text = StringResources.getMessage("FlybuysNavigationBarTitle")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentFlybuysManualEntryBinding.inflate(inflater, container, false)
        flybuysViewModel = ViewModelProvider(this).get(FlybuysViewModel::class.java)
        setupListeners()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupListeners() {
        binding.flybuysNumberEditText.addTextChangedListener(object : TextWatcher {
            // Runs on every edit and sets both the button state and the field error from the whole
            // current text. For example, "123456" fails the prefix check and shows the error,
            // while "60089" is under six characters and falls to the last branch with no error.
            // "6008941234567890" has the prefix and is 16 long, so the button is enabled.
            // "600894123" has the prefix but is short, so the button stays off and any error is
            // cleared.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
//                Check if the input text starts with the specified prefix
                if (!s.startsWith(cardPrefix) && s.length >= 6) {
                    binding.flybuysNumberTextInputLayout.error = getString(R.string.flybuys_input_field_invalid_prefix)
                    binding.manualAddFlybuysBtn.isEnabled = false
                } else if (s.startsWith(cardPrefix) && s.length == 16) {
                    binding.manualAddFlybuysBtn.isEnabled = true
                } else {
                    binding.manualAddFlybuysBtn.isEnabled = false
                    binding.flybuysNumberTextInputLayout.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        // Sends the text as typed; the watcher disables the button whenever the text is not a
        // prefixed 16-character number.
        binding.manualAddFlybuysBtn.setOnClickListener {
            addFlybuys(binding.flybuysNumberEditText.text.toString())
        }
    }

    private fun addFlybuys(cardNumber: String) {
        // The progress bar stays up until the LiveData first emits; hideProgress runs for every
        // emitted status, including those that reach the empty else branch.
        showProgress()

        flybuysViewModel.updateFlybuys(cardNumber).observe(viewLifecycleOwner) { response ->
            hideProgress()

            when(response.status) {
                Resource.Status.SUCCESS -> {
                    // A successful response carries a status code in data, and that code picks the
                    // outcome.
                    when(response.data) {
                        200 -> {
                            EventTracker.trackEvent(context, "Flybuys Manual Successful", "Account")
                            navigator.navigate(FlybuysScannerFragment(), false)
                        }

                        // Both codes send the user to the login screen.
                        403, 302 -> {
                            redirectToLogin()
                        }

                        400 -> {
                            EventTracker.trackEvent(context, "Flybuys Manual Failure", "Account")

                            // Local listener whose only job is to close the invalid-card dialog.
                            class DismissDialogListener : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface,
                                                     which: Int) {
                                    dialog.dismiss()
                                }
                            }

                            val builder = AlertDialog.Builder(context)
                            builder.setTitle(StringResources.getMessage("FlybuysNavigationBarTitle"))
                            builder.setMessage(StringResources.getMessage("FlybuysManualInvalidCardMessage"))
                            builder.setPositiveButton("OK", DismissDialogListener())
                            builder.create().show()
                        }

                        else -> {
                            // Any other code, including null data, is tracked as a failure and
                            // replaces the form with the error panel.
                            EventTracker.trackEvent(context, "Flybuys Manual Failure", "Account")
                            showErrorState(StringResources.getMessage("SomethingIsWrongMessage"))
                        }
                    }
                }

                // Error responses are logged and turned into a message according to their error
                // type.
                Resource.Status.ERROR -> {
                    Timber.e(response.error)
                    showErrorForType(response.errorType)
                }

                else -> { }
            }
        }
    }

    private fun redirectToLogin() {
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra("web_url", appPreferences.getLoginUrl(context))
        intent.putExtra("activity_title", StringResources.getMessage("LoginNavigationBarTitle"))
        startActivityForResult(intent, 1)
    }

    private fun showProgress() {
        binding.progressBarManualAddFlybuys.visibility = View.VISIBLE
        // Only clickability is turned off, not isEnabled, so the enabled state set by the text
        // watcher is kept through a request.
        binding.manualAddFlybuysBtn.isClickable = false
    }

    private fun hideProgress() {
        binding.progressBarManualAddFlybuys.visibility = View.GONE
        binding.manualAddFlybuysBtn.isClickable = true
    }

    private fun showErrorForType(errorType: Resource.ErrorType?) {
        // A null type is handled as a server error; any other type without a branch below returns
        // without changing the screen.
        val errorTypeValue = errorType ?: Resource.ErrorType.SERVER_ERROR

        val errorMessage: String  = when (errorTypeValue) {
            Resource.ErrorType.NETWORK_UNAVAILABLE -> {
                Timber.d("No internet")
                "NetworkUnavailable"
            }

            Resource.ErrorType.SERVER_ERROR -> {
                Timber.d("Server problem")
                "SomethingIsWrongMessage"
            }

            else -> { return }
        }

        // The chosen key is resolved through StringResources, so the localized text is shown, not
        // the key.
        showErrorState(StringResources.getMessage(errorMessage))
    }

    private fun showInputForm() {
        binding.flybuysNumberTitleLayout.visibility = View.VISIBLE
        binding.manualAddFlybuysBtn.visibility = View.VISIBLE
        binding.errorViewFlybuysManual.errorView.visibility = View.GONE
        binding.errorViewFlybuysManual.errorImage.visibility = View.GONE
        binding.errorViewFlybuysManual.retryButton.visibility = View.GONE
        binding.errorViewFlybuysManual.errorMessageView.visibility = View.GONE
    }

    private fun showErrorState(errorTitle: String) {
        binding.flybuysNumberTitleLayout.visibility = View.GONE
        binding.manualAddFlybuysBtn.visibility = View.GONE
        binding.errorViewFlybuysManual.errorView.visibility = View.VISIBLE
        binding.errorViewFlybuysManual.errorImage.visibility = View.VISIBLE
        binding.errorViewFlybuysManual.retryButton.visibility = View.VISIBLE
        binding.errorViewFlybuysManual.errorMessageView.visibility = View.VISIBLE

        binding.errorViewFlybuysManual.errorTitleView.text = errorTitle

        // The button is relabelled and only brings back the input form; it does not send the
        // request again.
        binding.errorViewFlybuysManual.retryButton.text = "OK"
        binding.errorViewFlybuysManual.retryButton.setOnClickListener {
            showInputForm()
        }
    }
}

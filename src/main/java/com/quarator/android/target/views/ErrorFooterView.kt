package com.quarator.android.target.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.domain.PLPFooterError

/**
 * Inline error footer for the PLP, showing an error message and a retry button.
 */
class ErrorFooterView : LinearLayout {

    companion object {
        val VIEW_TYPE: Int = 0
        fun getViewType() = VIEW_TYPE
    }

    constructor(context: Context) : super(context) {
        // attachToRoot is true, so the footer's message, retry button and progress bar are found
        // on this view.
        LayoutInflater.from(context).inflate(R.layout.view_widget_error_footer, this, true)
    }

    /**
     * Shows the error message and retry button and hides the progress bar.
     */
    fun showError() {
        val errorText = findViewById<TextView>(R.id.txt_plp_error_footer_msg)
        errorText.visibility = VISIBLE
        val retryButton = findViewById<Button>(R.id.btn_plp_error_footer_retry)
        retryButton.visibility = VISIBLE
        val progressBar = findViewById<ProgressBar>(R.id.progress_plp_error_footer)
        progressBar.visibility = GONE
    }

    /**
     * Hides the error message and retry button and shows the progress bar.
     */
    fun showLoading() {
        val errorText = findViewById<TextView>(R.id.txt_plp_error_footer_msg)
        errorText.visibility = GONE
        val retryButton = findViewById<Button>(R.id.btn_plp_error_footer_retry)
        retryButton.visibility = GONE
        val progressBar = findViewById<ProgressBar>(R.id.progress_plp_error_footer)
        progressBar.visibility = VISIBLE
    }

    /**
     * Configures the footer with an error message and a retry listener.
     */
    fun showErrorWithRetry(error: PLPFooterError, retryListener: RetryListener?) {
        // Runs first, so the message and retry button show even if the footer was last left
        // loading.
        showError()

        val errorText = findViewById<TextView>(R.id.txt_plp_error_footer_msg)
        errorText.text = error.errorMessage

        // Replaces any earlier click listener, so only the most recent retryListener is called.
        findViewById<Button>(R.id.btn_plp_error_footer_retry)
            .setOnClickListener {
                // Switches to loading before calling onRetry. If the callback shows an error again
                // right away, that error is not overwritten. With a null listener, the tap only
                // switches to loading.
                showLoading()
                retryListener?.onRetry()
            }
    }

    /**
     * Listener for retry button taps.
     */
    interface RetryListener {
        fun onRetry()
    }
}

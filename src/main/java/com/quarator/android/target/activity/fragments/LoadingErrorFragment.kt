/*
 * Base class for toolbar fragments that wraps each subclass layout in a shared container holding a
 * loading spinner and an error view. onCreateView inflates the container and places the view from
 * inflateContent in its content area. onViewCreated then styles the spinner and retry button
 * before calling setupContent. The show and hide methods switch visibility of the overlay frame,
 * spinner and error view by id.
 */
package com.quarator.android.target.activity.fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.activity.ActionRowHost
import com.quarator.android.target.support.StringResources

abstract class ToolbarFragment : BaseToolbarFragment(), ActionRowHost {

    /**
     * Tints the indeterminate spinner with main_green and gives the retry button its default
     * label; subclasses may relabel it later.
     */
    private fun initLoadingViews() {
        val bar = requireView().findViewById<ProgressBar>(R.id.progress_spinner)
        bar.indeterminateDrawable.setColorFilter(
                resources.getColor(R.color.main_green),
                PorterDuff.Mode.SRC_IN
        )
        val retryButton: Button = requireView().findViewById(R.id.retryButton)
        retryButton.text =
                StringResources.getMessage("ActionRetry")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initLoadingViews()
        setupContent()
    }

    protected abstract fun inflateContent(
        inflater: LayoutInflater, container: ViewGroup,
        savedInstanceState: Bundle?
    ): View?

    protected abstract fun setupContent()

    /** True when the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflateContent gets content as its parent only for layout params; the returned view is
        // attached to content here.
        val view = inflater.inflate(R.layout.fragment_loading_error, container, false) as ViewGroup
        val content = view.findViewById<ViewGroup>(R.id.content)
        content.addView(inflateContent(inflater, content, savedInstanceState))

        return view
    }

    /**
     * The overlay frame is shown with its spinner hidden and the error view visible. A null
     * message hides the message line, a null listener hides the button, and icon -1 makes the
     * image INVISIBLE, so it keeps its space.
     */
    fun showErrorView(title: String?, message: String?, listener: View.OnClickListener?, icon: Int) {
        // Returns without effect when there is no view or no error view, for example before
        // onCreateView or after the view is destroyed.
        if (view?.findViewById<RelativeLayout>(R.id.error_view) == null) return
        requireView().findViewById<FrameLayout>(R.id.progress_bar).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.progress_bar).setOnTouchListener(null)
        requireView().findViewById<ProgressBar>(R.id.progress_spinner).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.error_view).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.errorTitleView).text = title
        val messageView = requireView().findViewById<TextView>(R.id.errorMessageView)
        messageView.text = message
        if (message == null) {
            messageView.visibility = View.GONE
        } else {
            messageView.visibility = View.VISIBLE
        }
        val retryButton: Button = requireView().findViewById(R.id.retryButton)
        if (listener != null) {
            retryButton.setOnClickListener(listener)
            retryButton.visibility = View.VISIBLE
        } else {
            retryButton.visibility = View.GONE
        }
        if (icon != -1) {
            requireView().findViewById<ImageView>(R.id.errorImage).setImageResource(icon)
            requireView().findViewById<ImageView>(R.id.errorImage).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.errorImage).visibility = View.INVISIBLE
        }
    }

    fun showErrorOptionalIcon(title: String?, message: String?, listener: View.OnClickListener?, visible: Boolean) {
        // visible true shows ic_error_something; false passes -1, which showErrorView treats as no
        // icon.
        showErrorView(title, message, listener, if (visible) R.drawable.ic_error_something else -1)
    }

    override fun setActionRow(title: String?, message: String?, onClickListener: View.OnClickListener?) {
        showErrorOptionalIcon(title, message, onClickListener, true)
    }

    /**
     * Hides the error view so the spinner and an error screen do not show together; each lookup is
     * null-safe, so calling without a view does nothing.
     */
    open fun showLoading() {
        view?.findViewById<FrameLayout>(R.id.progress_bar)?.visibility = View.VISIBLE
        view?.findViewById<FrameLayout>(R.id.progress_bar)?.setOnTouchListener(null)
        view?.findViewById<ProgressBar>(R.id.progress_spinner)?.visibility = View.VISIBLE
        view?.findViewById<RelativeLayout>(R.id.error_view)?.visibility = View.GONE
    }

    /**
     * Hides only the frame; the spinner and error view keep their visibility for the next time the
     * frame is shown.
     */
    open fun hideLoadingOverlay() {
        view?.findViewById<FrameLayout>(R.id.progress_bar)?.visibility = View.GONE
    }

    fun showProgressView() = showLoading()

    /**
     * Same as hideLoading: hides the frame and spinner and leaves the error view's visibility
     * unchanged.
     */
    fun hideErrorView() = hideLoading()

    open fun hideLoading() {
        view?.findViewById<FrameLayout>(R.id.progress_bar)?.visibility = View.GONE
        view?.findViewById<ProgressBar>(R.id.progress_spinner)?.visibility = View.GONE
    }
}

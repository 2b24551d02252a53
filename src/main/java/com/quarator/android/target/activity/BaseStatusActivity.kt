/*
 * Adds a status overlay to a toolbar activity that shows either a spinner or a title, message and
 * retry button over the screen. onCreate inflates the overlay next to the content_action_row stub
 * and caches its views, and onPostCreate then shows the spinner, so each screen starts in the
 * loading state. Subclasses switch states by calling hideProgress, setActionRow or hideContainer,
 * which do nothing while the cached views are still null.
 */
package com.quarator.android.target.activity

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.quarator.android.target.R
import com.quarator.android.target.support.AppPreferences as Preferences
import com.quarator.android.target.support.StringResources
import org.koin.android.ext.android.inject

open class BaseStatusActivity : BaseToolbarActivity(), ActionRowHost {

    private val preferencesLazy: Preferences by inject()
    /**
     * All view fields stay null until onCreate finds them; the safe calls make each state method a
     * no-op before then, or when an id is missing or belongs to a view of another type.
     */
    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var contentView: View? = null
    private var retryButton: Button? = null
    private var container: FrameLayout? = null
    private var progressBar: ProgressBar? = null

    fun getPreferences() = preferencesLazy

    open fun hideProgress() {
        container?.visibility = View.GONE
        progressBar?.visibility = View.GONE
    }

    open fun showProgress() {
        container?.visibility = View.VISIBLE
        // The blocker consumes every touch, so while loading the views under the overlay get no
        // input.
        container?.setOnTouchListener(TouchBlocker)

        progressBar?.visibility = View.VISIBLE
        contentView?.visibility = View.GONE
    }

    open fun hideContainer() {
        container?.visibility = View.GONE
    }

    override fun setActionRow(title: String?, message: String?, listener: View.OnClickListener?) {
        container?.visibility = View.VISIBLE
        // Removing the blocker lets the retry button and the screen below receive touches again.
        container?.setOnTouchListener(null)

        progressBar?.visibility = View.GONE
        contentView?.visibility = View.VISIBLE

        titleView?.text = title
        messageView?.text = message

        // A null listener keeps whatever click listener the retry button already had.
        if (listener != null) {
            retryButton?.setOnClickListener(listener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewStub = findViewById<ViewStub>(R.id.content_action_row)
        val stubParent = viewStub.parent as ViewGroup
        // With a root given, inflation attaches the layout to the stub's parent and returns that
        // parent, so the lookups below search the whole parent, not just the new layout.
        val view = View.inflate(this@BaseStatusActivity, R.layout.base_status_content, stubParent)

        container = view.findViewById(R.id.status_message_container)

        container?.apply {
            progressBar = findViewById<View>(R.id.status_message_progress) as? ProgressBar
            // SRC_IN tints the spinner's indeterminate drawable with the primary color while
            // keeping the drawable's shape.
            progressBar?.indeterminateDrawable?.setColorFilter(this@BaseStatusActivity.resources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN)

            titleView = findViewById<View>(R.id.title) as? TextView
            messageView = findViewById<View>(R.id.message) as? TextView
            contentView = findViewById(R.id.status_message_content)

            retryButton = view.findViewById<View>(R.id.action_retry) as? Button
            retryButton?.text = StringResources.getMessage("ActionRetry")
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showProgress()
    }

    private object TouchBlocker : View.OnTouchListener {
        override fun onTouch(view: View?, event: MotionEvent?) = true
    }
}

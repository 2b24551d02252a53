/*
 * Sets the attached view's height to the top system-window inset, so the spacer fills the status
 * bar area, and returns the insets unchanged.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.view.WindowInsets

internal object StatusBarSpaceListener : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val lp = view.layoutParams
        lp.height = insets.systemWindowInsetTop
        view.layoutParams = lp
        return insets
    }
}

/*
 * Pads the attached view's top by the top system-window inset, zeroing its other padding, and
 * returns the insets unchanged.
 */
package com.quarator.android.target.activity.fragments

import android.view.View
import android.view.WindowInsets

// Handle inset for top toolbar
internal object TopInsetPaddingListener : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        view.setPadding(0, insets.systemWindowInsetTop, 0, 0)
        return insets
    }
}

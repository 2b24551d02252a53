/*
 * Opens the native BasketFragment for any URL that matches the basket pattern.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.BasketFragment
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class ProfileInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        return if(Patterns.matches(url, Patterns.PATTERN_BASKET)) {
            // A non-null navigator is required when the pattern matches; a null one throws
            // NullPointerException here.
            navigator!!.startFragment(BasketFragment(), true)
            true
        } else {
            false
        }
    }
}

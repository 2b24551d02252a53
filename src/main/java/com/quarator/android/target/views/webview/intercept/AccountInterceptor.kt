/*
 * Turns store-finder links from the web view into native navigation. A URL matching either
 * store-finder pattern pushes a new StoreFinderFragment and is consumed; any other URL is left to
 * the web view.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.StoreFinderFragment
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class AccountInterceptor : UrlInterceptor {
    override fun intercept(context: Context?, navigationHandler: NavigationHandler?, url: WebUrl): Boolean {
        if (Patterns.matches(url, Patterns.storeFinder) || Patterns.matches(url, Patterns.storeFinderAlternate)) {
            val fragment = StoreFinderFragment()
            // A match needs a non-null navigationHandler, since !! throws otherwise.
            navigationHandler!!.startFragment(fragment, true)
            return true
        } else {
            return false
        }
    }
}

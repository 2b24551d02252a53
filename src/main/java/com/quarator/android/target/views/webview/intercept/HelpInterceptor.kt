/*
 * Sends URLs that match the favourites pattern to the native FavouriteProductsFragment instead of
 * the web view.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.FavouriteProductsFragment
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class HelpInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        if (Patterns.matches(url, Patterns.PATTERN_FAVOURITES)) {
            // Returns true even when navigator is null and no fragment opens.
            navigator?.startFragment(FavouriteProductsFragment(), true)
            return true
        }
        return false
    }

}

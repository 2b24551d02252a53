/*
 * Replaces the URL configured in AppPreferences with the native BasketFragment whenever the URL
 * string equals it exactly.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.BasketFragment
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.WebUrl
import org.koin.core.KoinComponent
import org.koin.core.inject

class ConfigUrlInterceptor : UrlInterceptor, KoinComponent {

    private val config: AppPreferences by inject()

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {

        if (url.toString() == config.getConfiguredUrl()) {
            // With a null navigator no fragment opens, but true is still returned, so the URL is
            // consumed either way.
            navigator?.startFragment(BasketFragment(), true)
            return true
        }

        return false
    }
}

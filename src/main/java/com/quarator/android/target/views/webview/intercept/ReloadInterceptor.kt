/*
 * Logs the user out of UserService when a logout URL passes through, without stopping the URL.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl
import util.log.Logger

class ReloadInterceptor : UrlInterceptor {

    companion object {
        private val logTag = ReloadInterceptor::class.java.name
    }

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        if (Patterns.matches(url, Patterns.PATTERN_LOGOUT)) {
            Logger.debug(logTag, url.toString())
            // Skipped when context is null.
            context?.let {
                UserService.getInstance(it).logout()
            }
        }
        // Always returns false, so after the local logout the URL still goes on to later
        // interceptors.
        return false
    }
}

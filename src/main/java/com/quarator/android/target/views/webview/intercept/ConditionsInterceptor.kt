/*
 * Opens conditions-of-use URLs in a StaticPageActivity, with a title taken from the localized
 * "ConditionsOfUseTitle" string, instead of loading them in place.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.StaticPageActivity
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl

class ConditionsInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        if (Patterns.matches(url, Patterns.PATTERN_CONDITIONS_OF_USE)) {
            val title = StringResources.getMessage("ConditionsOfUseTitle")
            // The context is passed on as it is, possibly null, and returning true keeps later
            // interceptors in a chain from seeing this URL.
            StaticPageActivity.start(context, url, title)
            return true
        }
        return false
    }

}

/*
 * Maps app-screen URLs onto native fragments by name. intercept acts only when a navigator exists
 * and the URL matches the app-screen pattern. openNativeScreen then picks the fragment and starts
 * it.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.BaseToolbarFragment
import com.quarator.android.target.activity.fragments.HomeFragment
import com.quarator.android.target.activity.fragments.NotificationSettingsFragment
import com.quarator.android.target.activity.fragments.ProductScannerFragment
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class NativeScreenInterceptor : UrlInterceptor {

    // The last path segment of the url names the native screen to open
    private fun openNativeScreen(navigator: NavigationHandler, url: WebUrl) {

        // For ".../ProductScanner " this gives "productscanner". If there is no "/", the whole
        // string is used, and a trailing "/" gives an empty name.
        val screenName = url.toString().substringAfterLast("/").trim().lowercase(java.util.Locale.getDefault())

        // Any other name opens HomeFragment, including an empty name or one that carries a query
        // string, such as "productscanner?x=1".
        val targetFragment: BaseToolbarFragment = when (screenName) {
            "productscanner" -> ProductScannerFragment()
            "notification_settings" -> NotificationSettingsFragment()
            else -> HomeFragment()

        }
        navigator.startFragment(targetFragment, true)

    }

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        // A null navigator makes this return false, which leaves the URL to later interceptors.
        return if(navigator != null && Patterns.matches(url, Patterns.PATTERN_APP_SCREEN)) {
            openNativeScreen(navigator, url)
            true
        } else false
    }
}

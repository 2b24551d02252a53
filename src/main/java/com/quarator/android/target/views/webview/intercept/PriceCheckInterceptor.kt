/*
 * Sends price-check links to the native ProductScannerFragment and records an analytics event
 * before navigating.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.ProductScannerFragment
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class PriceCheckInterceptor : UrlInterceptor {
    override fun intercept(
        context: Context?,
        navigationHandler: NavigationHandler?,
        url: WebUrl
    ): Boolean {

        // Only the priceCheck pattern is consulted, and no remote flag gates this screen.
        if (Patterns.matches(url, Patterns.priceCheck)) {
            EventTracker.trackEvent(
                context,
                "Navigate From Browser",
                "PriceCheck",
                "action",
                "Navigate From Browser",
                "screenName",
                "Price Check",
                "label",
                "PriceCheck"
            )
            // Because of the safe call, a null navigationHandler opens nothing. The event is still
            // recorded and the URL is still reported as handled.
            navigationHandler?.startFragment(ProductScannerFragment(), true)
            return true
        } else {
            return false
        }
    }
}

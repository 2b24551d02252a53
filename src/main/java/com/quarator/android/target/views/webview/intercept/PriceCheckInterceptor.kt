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

        // This event is recorded on every call, before the pattern check, so non-matching URLs are
        // logged too.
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

        if (Patterns.matches(url, Patterns.priceCheck)) {
            // With a null handler nothing opens, yet a matching URL still returns true.
            navigationHandler?.startFragment(ProductScannerFragment(), true)
            return true
        } else {
            return false
        }
    }
}

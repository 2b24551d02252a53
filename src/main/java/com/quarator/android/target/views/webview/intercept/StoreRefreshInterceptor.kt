/*
 * Refreshes customer info in UserService whenever a customer-info URL passes through; this is a
 * side effect only.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl
import org.koin.core.KoinComponent

class StoreRefreshInterceptor : UrlInterceptor, KoinComponent {

    companion object {}

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        if (Patterns.matches(url, Patterns.PATTERN_CUSTOMER_INFO)) {
            // A matching URL needs a non-null context, or NullPointerException is thrown.
            UserService.getInstance(context!!).fetchCustomerInfo()
        }

        // Never claims the URL, so later interceptors still run.
        return false
    }
}

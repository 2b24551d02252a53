/*
 * The contract for one link handler: given a URL, with an optional context and navigator, it
 * answers whether it consumed the link.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.support.WebUrl

/**
 * One URL handler of a chain: returns true when it took the URL, so the web view does not load it.
 */
interface UrlInterceptor {
    fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean
}

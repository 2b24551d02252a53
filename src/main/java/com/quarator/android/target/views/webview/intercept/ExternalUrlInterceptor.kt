/*
 * Decides which links leave the web view. intercept opens a URL outside through ShopUtils.openUrl
 * unless matchesTrackingPattern accepts it, and PDFs always go outside. inAppOnly selects which
 * host pattern counts as a tracking page.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.net.Uri
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl
import timber.log.Timber

class ExternalUrlInterceptor(private val inAppOnly: Boolean) : UrlInterceptor {

    private fun matchesTrackingPattern(url: WebUrl): Boolean {
        // With inAppOnly, the host must match trackingUrlPattern. Otherwise either of two fixed
        // substrings anywhere in the full URL accepts it at once, before the fallback host pattern
        // is tried.
        val pattern =  if (inAppOnly) {
            Patterns.trackingUrlPattern
        } else {
            if (url.toString().contains("shippit.com/track/")) {
                return true
            }
            else if (url.toString().contains("exampleretail")) {
                return true
            } 
            Patterns.trackingFallbackPattern
        }

        // find() accepts a match anywhere in the host name, not only a match of the whole host.
        return pattern.matcher(url.hostName).find()
    }

    override fun intercept(
        context: Context?,
        navigationHandler: NavigationHandler?,
        url: WebUrl
    ): Boolean {
        val uri = Uri.parse(url.toString())
        // This is null when the URI has no path, and the == true check below treats that as not a
        // PDF. For example, /docs/guide.pdf opens outside even on a tracking host.
        val isPdf = uri.path?.endsWith(".pdf")

        // Anything that is not a tracking page, and any PDF, opens outside the web view
        if (!matchesTrackingPattern(url) || isPdf == true) {
            Timber.d("Intercepting external URL: $url")
            // With a null context the URL is still consumed, but nothing opens.
            context?.also{
                ShopUtils.openUrl(it, url.toString())
            }
            return true
        } else {
            return false
        }
    }
}

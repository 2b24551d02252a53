/*
 * Replaces offer pages in the web view with the native OffersFragment when the remote offers flag
 * is on. It logs an analytics event before navigating. With the flag off, every URL passes
 * through.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.OffersFragment
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.WebUrl

class OfferListInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigationHandler: NavigationHandler?, url: WebUrl): Boolean {
        if (RemoteConfigUtil.getInstance().isOffersEnabled()) {

            // offerDetail is tested first, so a URL matching both patterns opens the detail view.
            // A URL matching neither leaves intercept through the else branch with false.
            val offerFragment = when {
                Patterns.matches(url, Patterns.offerDetail) -> {
                    val path = url.toString()
                    // The category is the text after the last slash; for example,
                    // .../offers/weekly gives weekly.
                    val category = path.substring(path.lastIndexOf("/") + 1)
                    OffersFragment.newInstance(category)
                }
                Patterns.matches(url, Patterns.offerList) -> OffersFragment()
                else -> return false
            }

            EventTracker.trackEvent(
                context,
                "Navigate From Browser",
                "Offer",
                "action",
                "Navigate From Browser",
                "screenName",
                "Offer List",
                "label",
                "Offer"
            )

            // A match needs a non-null navigationHandler, since !! throws otherwise.
            navigationHandler!!.startFragment(offerFragment, true)

            return true
        } else {
            return false
        }
    }
}

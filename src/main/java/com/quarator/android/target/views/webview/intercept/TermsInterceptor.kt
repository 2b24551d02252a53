/*
 * Opens offer-terms pages from the site's own host in a StaticPageActivity with the localized
 * offer-terms title.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.StaticPageActivity
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl

class TermsInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        // Both patterns must match, so the same terms path on another host returns false.
        if (Patterns.matches(url, Patterns.PATTERN_OFFER_TERMS)
            && Patterns.matches(url, Patterns.PATTERN_SITE_HOST)) {
                StaticPageActivity.start(context, url, StringResources.getMessage("OfferTermsAndConditionsTitle"))
                return true
        }
        return false
    }
}

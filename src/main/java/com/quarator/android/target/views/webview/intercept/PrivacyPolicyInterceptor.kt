/*
 * Opens privacy-policy links in StaticPageActivity, titled with the PrivacyPolicyTitle string, and
 * consumes them. Any other URL returns false.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.StaticPageActivity
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl

class PrivacyPolicyInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigationHandler: NavigationHandler?, url: WebUrl): Boolean {
        return if (Patterns.matches(url, Patterns.privacyPolicy)) {
            // The matched URL and the context, which may be null, are passed to launch as given.
            StaticPageActivity.launch(context, url, StringResources.getMessage("PrivacyPolicyTitle"))
            true
        } else {
            false
        }
    }
}

/*
 * Shows terms pages from the site's own host in a ContentPageFragment, passing the URL under the
 * "web_url" argument key.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.ContentPageFragment
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class FragmentTermsInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        // Both patterns must match, so a terms path on another host falls through to later
        // interceptors.
        if (Patterns.matches(url, Patterns.PATTERN_TERMS) && Patterns.matches(url, Patterns.PATTERN_SITE_HOST)) {
            val webContent: Fragment = ContentPageFragment()
            val args = Bundle()
            args.putString("web_url", url.toString())
            webContent.arguments = args
            // A null navigator opens nothing, but the method still returns true.
            navigator?.startFragment(webContent)

            return true
        }
        return false
    }
}

/*
 * Opens content-page URLs in a ContentPageFragment, handing it the URL under the "web_url"
 * argument key.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.ContentPageFragment
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class WebFragmentInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        if (Patterns.matches(url, Patterns.PATTERN_CONTENT_PAGE)) {

            val webContent: Fragment = ContentPageFragment()
            val args = Bundle()
            args.putString("web_url", url.toString())
            webContent.arguments = args
            // Here startFragment gets only the fragment, unlike the two-argument calls other
            // interceptors make.
            navigator?.startFragment(webContent)

            // Returns true even if navigator is null and nothing opened.
            return true
        }
        return false
    }
}

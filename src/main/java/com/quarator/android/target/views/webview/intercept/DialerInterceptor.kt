/*
 * Hands dial links to the phone's dialer instead of loading them in the web view, returning true
 * only for URLs matching the dial pattern.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl

class DialerInterceptor : UrlInterceptor {

    override fun intercept(context: Context?, navigationHandler: NavigationHandler?, url: WebUrl) : Boolean {
        return if (Patterns.matches(url, Patterns.dial)) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(url.toString())

            // Lets the start succeed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // With a null context nothing opens, but the URL is still reported as handled.
            context?.startActivity(intent)
            true
        } else {
            false
        }
    }
}

/*
 * Sends checkout and basket-checkout URLs to a separate CheckoutActivity instead of the web view.
 * intercept tests the URL against both patterns, then logs and tracks the hit. It then hands the
 * URL to openCheckout, which puts it into an intent under "web_url" and launches that intent
 * through MainActivity.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.content.Intent
import com.quarator.android.target.activity.CheckoutActivity
import com.quarator.android.target.activity.MainActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.WebUrl
import util.log.Logger

class CheckoutInterceptor : UrlInterceptor {

    private fun openCheckout(context: Context?, url: WebUrl) {
        // With no context nothing is launched, yet intercept still returns true, so the URL is
        // consumed without checkout opening.
        if (context == null) return

        val intent = Intent(context, CheckoutActivity::class.java)
        intent.putExtra("web_url", url.toString())
        // Starting an activity from a Context that may not be an Activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        MainActivity.launch(context, intent)
    }

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {

        // Either pattern is enough; the URL string is tested once for each pattern.
        if (Patterns.matches(url.toString(), Patterns.PATTERN_CHECKOUT) || Patterns.matches(url.toString(), Patterns.PATTERN_BASKET_CHECKOUT)) {
            Logger.debug(this::class.java.name, url.toString())
            EventTracker.trackEvent(context, "Checkout", "Product", "URL", url.toString())
            Logger.debug(
                this::class.java.name,
                "interceptLoad basketFragment check out: $url"
            )
            openCheckout(context, url)
            return true
        }

        return false
    }
}

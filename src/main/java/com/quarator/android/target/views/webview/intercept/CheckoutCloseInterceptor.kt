/*
 * Closes the checkout screen when its web view reaches the configured URL. If the hosting context
 * is a CheckoutActivity and the URL string equals AppPreferences' configured URL, it posts an
 * event on the default EventBus and then finishes that activity.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import com.quarator.android.target.activity.ActivityStack
import com.quarator.android.target.activity.CheckoutActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.models.EmptySerializable
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.WebUrl
import org.koin.core.KoinComponent
import org.koin.core.inject

class CheckoutCloseInterceptor : UrlInterceptor, KoinComponent {

    private val config: AppPreferences by inject()

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        // This is plain string equality, so a URL with a trailing slash or an extra query
        // parameter does not match and nothing happens.
        if (context is CheckoutActivity && url.toString() == config.getConfiguredUrl()) {
            de.greenrobot.event.EventBus.getDefault().post(EmptySerializable())
            ActivityStack.finishActivity(CheckoutActivity::class.java.name)
        }
        // Always returns false, even after closing, so a chain moves on to the next interceptor.
        return false
    }
}

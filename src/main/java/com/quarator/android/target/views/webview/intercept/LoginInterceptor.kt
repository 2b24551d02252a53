/*
 * Turns login links on the site's own host into a native LoginActivity launched for a result. The
 * activity does not receive the intercepted URL. It gets the account URL read from AppPreferences
 * and a localized title. When there is no navigator to launch it, the failure is reported to the
 * application object instead.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.content.Intent
import com.quarator.android.target.activity.LoginActivity
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import org.koin.core.KoinComponent
import org.koin.core.inject
import util.log.Logger

class LoginInterceptor : UrlInterceptor, KoinComponent {

    /**
     * Koin resolves this lazily on first access, inside intercept.
     */
    private val config: AppPreferences by inject()

    companion object {
        private val logTag = LoginInterceptor::class.java.name
    }

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        if (Patterns.matches(url, Patterns.PATTERN_LOGIN)
            && Patterns.matches(url, Patterns.PATTERN_SITE_HOST)
        ) {

            Logger.debug(logTag, url.toString())

            val intent = Intent(context, LoginActivity::class.java)
            // The login URL that was clicked is only logged; the activity loads the configured
            // account URL.
            intent.putExtra("web_url", config.getAccountUrl(context))
            intent.putExtra("activity_title", StringResources.getMessage("LoginNavigationBarTitle"))

            // Request code 1 identifies this launch when the result comes back through the
            // navigator. With no navigator, the application object must implement
            // TargetApplicationInterface, and the error it receives names the URL that could not
            // be handled.
            if (navigator != null) {
                navigator.launchForResult(intent, 1)
            }
            else {
                (context?.applicationContext as TargetApplicationInterface).onError(Exception("Null navigator when loading $url"))
            }

            // Returns true on both paths, so a login URL never reaches later interceptors.
            return true
        }
        return false
    }
}

/*
 * Hands mailto: links to the system through a chooser of apps that accept ACTION_SENDTO.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.support.WebUrl

class MailtoInterceptor : UrlInterceptor {

    companion object {}

    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        // startsWith is case-sensitive, so "MAILTO:" does not match, and an empty string fails
        // both tests.
        return if (org.apache.commons.lang3.StringUtils.isNotEmpty(url.toString()) && url.toString().startsWith(
                "mailto:"
            )) {
            emailUser(context, url)

            true
        }
        else false
    }

    private fun emailUser(context: Context?, url: WebUrl) {
        val emailIntent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse(url.toString())
        )
        // The chooser lets the user pick a mail app; with a null context nothing opens, yet true
        // is still returned.
        context?.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    }
}

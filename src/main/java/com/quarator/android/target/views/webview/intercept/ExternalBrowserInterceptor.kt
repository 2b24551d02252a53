/*
 * Asks the user whether to open a URL in an outside app. It shows a yes/no dialog and, on yes,
 * starts an ACTION_VIEW intent for the URL.
 */
package com.quarator.android.target.views.webview.intercept

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl

class ExternalBrowserInterceptor : UrlInterceptor {

    /**
     * No URL test is made, so this claims every URL it sees, and in a chain no interceptor placed
     * after it ever runs.
     */
    override fun intercept(context: Context?, navigator: NavigationHandler?, url: WebUrl): Boolean {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(StringResources.getMessage("AlertOpenInBrowserTitle"))
        builder.setNegativeButton(StringResources.getMessage("ActionNo")) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
        // Android picks the app for the view intent from the URL's scheme; on No the dialog just
        // closes.
        builder.setPositiveButton(
            StringResources.getMessage("ActionYes")) { dialog: DialogInterface, which: Int ->
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url.toString())
                    )
                )
            dialog.dismiss()
        }
        builder.show()
        // True is returned as soon as the dialog is shown, before the user answers, so even a No
        // answer counts as handled.
        return true
    }
}

package com.quarator.android.target.support

import android.content.Context
import android.os.Build
import com.github.stkent.amplify.d_2
import com.github.stkent.amplify.e_2
import com.github.stkent.amplify.f_2
import com.github.stkent.amplify.h.b
import com.quarator.android.target.stores.UserService as SessionManager

class FeedbackEmailSender(private val context: Context, vararg recipients: String) : b(*recipients) {

    /**
     * trimIndent drops only the first and last blank lines, so two blank lines stay above the
     * separator.
     */
    override fun b(app: d_2, environment: f_2, device: e_2): String {
        // Read here and placed in the text as-is.
        val instanceId = SessionManager.getInstance(context).firebaseInstanceId

        return """


            -------------------------------------------------------------
            This is some technical data that will help us understand any issues you are having with the app.
            Device: ${Build.BRAND} ${Build.MODEL}
            OS version: Android ${Build.VERSION.RELEASE}
            Logged in: ${if (SessionManager.getInstance(context).isLoggedIn) "Yes" else "No"}
            Instance ID: $instanceId
            """.trimIndent()
    }

    override fun d(app: d_2, environment: f_2, device: e_2): String {
        return "Storefront App feedback from Prompt - version 5.9.0"
    }
}

/*
 * Builds the subject and body for feedback emails sent through amplify's email collector. The body
 * appends device brand, model, Android release, login state and the instance ID from
 * SessionManager below a divider.
 */
package com.quarator.android.target.support

import android.content.Context
import android.os.Build
import com.github.stkent.amplify.IApp
import com.github.stkent.amplify.IDevice
import com.github.stkent.amplify.IEnvironment
import com.github.stkent.amplify.feedback.BaseEmailFeedbackCollector
import com.quarator.android.target.stores.UserService as SessionManager

/**
 * The recipients are passed straight to BaseEmailFeedbackCollector.
 */
class FeedbackEmailSender(private val context: Context, vararg recipients: String) : BaseEmailFeedbackCollector(*recipients) {

    /**
     * trimIndent drops the first and last blank lines and the common indent, so the body starts
     * with two empty lines above the divider.
     */
    override fun getBody(app: IApp, environment: IEnvironment, device: IDevice): String {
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

    override fun getSubjectLine(app: IApp, environment: IEnvironment, device: IDevice): String {
        // The subject is a fixed string and does not use app, environment or device.
        return "Storefront App feedback from Prompt - version 5.9.0"
    }
}

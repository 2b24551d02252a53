/*
 * Hashes a login email with SHA-256 and passes the lowercase hex digest to b.b under the event
 * name "login" and the key "email_sha256". Each instance calls b.c once at construction, unless
 * running under test.
 */
package com.quarator.android.target.support

import android.content.Context
import android.os.Bundle
import com.tornerix.androidsdk.aggregator.b
import com.quarator.android.target.app.TargetApplicationInterface
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import java.util.Locale

open class LoginTracker(private val context: Context) {
    init {
        if (!AppUtils.isRunningUnderTest()) {
            b.c(
                context, "YOUR_KRUX_CONFIG_ID",
                null,
                false
            )
        }
    }

    fun trackLoginEmail(email: String) {
        var hashedEmail: String?
        try {
            hashedEmail = String(Hex.encodeHex(DigestUtils.sha256(email.trim().lowercase(Locale.US))))
        } catch (e: Exception) {
            (context.applicationContext as TargetApplicationInterface).onError(e)
            // On failure the error is sent to the application's onError, which needs the
            // application context to implement TargetApplicationInterface, and no event is sent.
            hashedEmail = null
        }
        if (hashedEmail != null) {
            val bundle = Bundle()
            bundle.putString("email_sha256", hashedEmail)
            b.b("login", bundle)
        }
    }
}

/*
 * The only thing this screen shows is the update dialog. All navigation goes through
 * openNextScreen, which runs once the update check allows it. openNextScreen starts the next
 * screen and then finishes this one, so back does not return here.
 */
package com.quarator.android.target.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.quarator.android.target.activity.productscanner.UpdateChecker
import com.quarator.android.target.background.TargetFirebaseMessagingService
import com.quarator.android.target.support.AppPreferences
import org.koin.android.ext.android.inject

/**
 * The launcher, and the screen a tapped notification opens. It runs the update check: a required
 * update stops at its message, an optional one shows its message and goes on. Then it opens the
 * welcome page on a first launch and the main screen after that, handing on the link and the
 * opened-from-push flag.
 */
class SplashScreenActivity : AppCompatActivity() {

    private val preferences: AppPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The checker gets the application context, while the dialogs in the callback use this
        // activity.
        UpdateChecker(applicationContext).checkForUpdate { result ->
            when (result.updateAppRequired) {
                UpdateChecker.UpdateRequirement.REQUIRED ->
                    AlertDialog.Builder(this).setMessage(result.message).setCancelable(false).show()
                UpdateChecker.UpdateRequirement.OPTIONAL ->
                    AlertDialog.Builder(this).setMessage(result.message)
                        .setPositiveButton(android.R.string.ok) { _, _ -> openNextScreen() }
                        .setOnCancelListener { openNextScreen() }
                        .show()
                UpdateChecker.UpdateRequirement.NOT_REQUIRED -> openNextScreen()
            }
        }
    }

    private fun openNextScreen() {
        val next = if (preferences.isWelcomeScreenSeen()) MainActivity::class.java else WelcomeActivity::class.java
        val nextIntent = Intent(this, next)
        // The link that opened the app is passed on unchanged, and the push flag is false when the
        // extra is absent.
        nextIntent.data = intent.data
        val fromPush = intent.getBooleanExtra(TargetFirebaseMessagingService.argFromPushKey, false)
        nextIntent.putExtra(TargetFirebaseMessagingService.argFromPushKey, fromPush)
        startActivity(nextIntent)
        finish()
    }
}

/*
 * Runs a login web page and reacts when it navigates to one of this app's own site URLs.
 * interceptLoad saves the cookie for that URL and the session read from it into preferences, then
 * starts a Flybuys migration on a worker thread. The migration asks the service whether the
 * account already has a Flybuys barcode and, only if it has none, sends the locally stored one. A
 * migrated flag is set in preferences once the account is found to have a barcode or the upload
 * returns 200. EventBus events, received only between onResume and onPause, decide the result: a
 * Wishlist event finishes with RESULT_OK, and a Cart event logs out and shows a failure dialog.
 */
package com.quarator.android.target.activity

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.quarator.android.target.activity.productscanner.FlybuysViewModel
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.domain.FlyBuysRequest
import com.quarator.android.target.domain.FlybuysInfoResponse
import com.quarator.android.target.domain.FlybuysResponse
import com.quarator.android.target.models.Cart
import com.quarator.android.target.models.Wishlist
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.support.isTargetUri
import de.greenrobot.event.EventBus
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.util.concurrent.Executors

/**
 * Login activity.
 * Once logged in it sets a result code of OK.
 */
class LoginActivity : StaticPageActivity(), KoinComponent {

    /**
     * Resolved lazily through Koin on first use, and used for both Flybuys calls.
     */
    private val gatewayInterface by inject<TargetService>()

    /**
     * Worker threads for the migration started from interceptLoad; shut down in onDestroy, after
     * which it takes no new tasks.
     */
    private val executorService = Executors.newFixedThreadPool(2)

    /**
     * Builds one Cookie header from three stored values, inserted as stored with no encoding, e.g.
     * token t1, id j9, guid g2 gives "targetToken=t1; JSESSIONID=j9; targetSecureGUID=g2".
     */
    private fun getTokenCookie(): String {
        val targetToken = preferences().getTargetToken()
        val jSessionID = preferences().getTargetJsessionId()
        val targetSecureGUID = preferences().getSecureGuid()
        val targetTokenCookie = String.format("targetToken=%s", targetToken)
        val jSessionIdCookie = String.format("JSESSIONID=%s", jSessionID)
        val targetSecureGUIDCookie = String.format("targetSecureGUID=%s", targetSecureGUID)
        return "$targetTokenCookie; $jSessionIdCookie; $targetSecureGUIDCookie"
    }

    private fun migrateFlybuysToHybris() {

        val barcode = preferences().getFlybuysBarcode()

        // Does nothing without a locally stored barcode; the call is enqueued, so Retrofit runs
        // its callbacks, not this worker thread.
        if (!barcode.isNullOrEmpty()) {
            gatewayInterface.getFlybuysInfo(getTokenCookie()).enqueue(object : Callback<FlybuysInfoResponse> {
                override fun onFailure(call: Call<FlybuysInfoResponse>, t: Throwable) {
                    Timber.e(t)
                }

                override fun onResponse(call: Call<FlybuysInfoResponse>, response: Response<FlybuysInfoResponse>) {
                    // Only a 200 goes further; other codes and failures leave the migrated flag
                    // unset.
                    if (response.code() == 200) {
                        val flybuysInfoResponse = response.body()!!
                        // Copies the HTTP status into the response object.
                        flybuysInfoResponse.code = response.code()

                        // An empty server barcode means the account has none, so the local barcode
                        // is uploaded; otherwise the account already has one and is marked
                        // migrated.
                        if (flybuysInfoResponse.barCode.isNullOrEmpty()) {
                            updateFlybuysIntoHybris(barcode)
                        } else {
                            preferences().setFlybuysMigrated()
                            EventTracker.trackEvent(this@LoginActivity, "Flybuys Members Already In Hybris", "Account")
                        }
                    }
                }
            })
        }
    }

    private fun onGetUserInfoFailure() {
        // Logs the user out before showing the dialog; pressing OK finishes with the
        // RESULT_CANCELED set in onStart.
        UserService.getInstance(applicationContext).logout()

        val builder = AlertDialog.Builder(this, 2131952059)
        builder.setMessage(StringResources.getMessage("LoginFailed"))
        builder.setPositiveButton(StringResources.getMessage("ActionOK"), DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            finish()
        })
        builder.create().show()
        Timber.d("failed to get customer info")
    }

    private fun updateFlybuysIntoHybris(barcode: String) {

        // The barcode must match the pattern and buildBarcode must return non-null; otherwise
        // nothing is sent and the flag stays unset.
        if (Patterns.matches(barcode, Patterns.BARCODE)) {
            ShopUtils.buildBarcode(barcode)?.let { scannedBarCode ->

                val barcodeInfo = FlyBuysRequest(scannedBarCode)

                gatewayInterface.updateFlybuys(getTokenCookie(), barcodeInfo).enqueue(object : Callback<FlybuysResponse> {
                    override fun onFailure(call: Call<FlybuysResponse>, t: Throwable) {
                        Timber.e(t)
                    }

                    override fun onResponse(call: Call<FlybuysResponse>, response: Response<FlybuysResponse>) {
                        // Only a 200 marks the migration done.
                        if (response.code() == 200) {
                            preferences().setFlybuysMigrated()
                            EventTracker.trackEvent(this@LoginActivity, "Flybuys Members Migration To Hybris", "Account")
                        }
                    }
                })
            }
        }
    }

    //
    // BEGIN: Override functions
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flybuysViewModel = ViewModelProvider(this).get(FlybuysViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()

        // Fallback if the activity fails
        setResult(Activity.RESULT_CANCELED)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so events posted while paused never reach the
        // handlers below.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queued migration tasks still run; only new ones are refused.
        executorService.shutdown()
    }

    override fun interceptLoad(url: WebUrl): Boolean {

        // Catch our own urls.

        if (Patterns.matches(url.toString(), Patterns.TARGET_URL)) {

            // Parsed only for the isTargetUri check; any URL matching TARGET_URL is consumed below
            // even if that check fails.
            val uri: Uri = Uri.parse(url.toString())

            if (uri.isTargetUri()) {
                // Cookie and session are saved before the migration starts, so getTokenCookie
                // reads the new values.
                val cookie = CookieManager.getInstance().getCookie(url.toString())
                preferences().setCookie(cookie)
                preferences().storeSessionFromCookie(cookie)
                executorService.execute {
                    migrateFlybuysToHybris()
                }
            }

            // Returning true stops the base class from loading this app's own URLs.
            return true
        }

        // Pass unhandled url to the base class
        return super.interceptLoad(url)
    }

    //
    // BEGIN: Event functions
    //

    /**
     * Handles Cart events related to login.
     */
    fun onEventMainThread(event: Cart) {
        // A Cart event is handled as the login failure path.
        onGetUserInfoFailure()
    }

    /**
     * Handles Wishlist events related to login.
     */
    fun onEventMainThread(event: Wishlist) {
        EventTracker.trackLogin(applicationContext)
        // Replaces the RESULT_CANCELED set in onStart.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {}
}

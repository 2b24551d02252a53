/*
 * A WebChromeClient that passes page progress and "Page Not Found" titles to a WebViewCallback,
 * reports JavaScript console errors to the application, hosts popup windows inside
 * CheckoutActivity and answers geolocation prompts. Geolocation is answered asynchronously:
 * onGeolocationPermissionsShowPrompt stores the callback and origin and may start a location
 * request. The LocationTracker observer registered in init later answers the stored callback. That
 * observer is tied to the activity's lifecycle, so it only receives states while the activity is
 * active.
 */
package com.quarator.android.target.views.webview

import android.Manifest
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quarator.android.target.activity.CheckoutActivity
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.location.LocationState
import com.quarator.android.target.location.LocationState.LocationResult
import com.quarator.android.target.location.LocationState.PermissionState
import com.quarator.android.target.location.LocationTracker
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.StringResources
import org.koin.core.KoinComponent
import org.koin.core.inject
import timber.log.Timber

/**
 * Custom WebChromeClient class to handle and add logging into webview
 */
class TargetWebChromeClient(private val activity: AppCompatActivity, private val webviewCallback: WebViewCallback)
    : WebChromeClient(), KoinComponent {

    /**
     * The preferences are fetched from Koin on the first use of service, not when the client is
     * built.
     */
    private val serviceLazy : Lazy<AppPreferences> = inject()
    private val service: AppPreferences get() = serviceLazy.value

    /**
     * Only the most recent prompt is kept; a new prompt replaces the previous callback and origin.
     */
    private var pendingCallback: GeolocationPermissions.Callback? = null
    private var pendingOrigin: String? = null

    private fun respondToGeolocation(allow: Boolean) {
        // Does nothing when no prompt is pending. retain is false, so the WebView asks again next
        // time. The callback is not cleared, so each later state change can answer it again.
        pendingCallback?.invoke(pendingOrigin, allow, false)
    }

    init {
        // Observes for the activity's lifecycle. Loading and Searching leave a prompt unanswered
        // until the result.
        LocationTracker.instance.locationState.observe(activity, Observer {
            Timber.d("%s %s","TargetWebChromeClinet ", it.toString())
            when(it.value) {
                LocationState.Loading,
                LocationState.Searching -> {
                }
                PermissionState.PermissionDenied.DeniedForever,
                PermissionState.PermissionDenied.DeniedOnce,
                LocationResult.Unavailable.ServicesDisabled,
                PermissionState.PermissionDenied.DeniedWithRationale,
                LocationResult.Unavailable.Timeout -> {
                    respondToGeolocation(false)
                }
                PermissionState.PermissionGranted,
                is LocationResult.Available -> {
                    respondToGeolocation(true)
                }
            }
        })
    }

    override fun onCloseWindow(window: WebView?) {
        if (activity is CheckoutActivity) {
            activity.closePopupWindow()
        }
    }

    /** Reports JavaScript errors to the application */
    override fun onConsoleMessage(cm: ConsoleMessage?): Boolean {
        if (cm != null && cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            (activity.application as TargetApplicationInterface).onError(Exception("Javascript error: ${cm.message()}, from ${cm.sourceId()} line ${cm.lineNumber()}"))
        }
        // Returning false leaves the WebView's default console handling in place, even for errors
        // that were reported.
        return false
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        if (activity is CheckoutActivity) {
            activity.showPopupWindow()
            // The new window is created by placing the popup WebView into the transport carried by
            // resultMsg; sendToTarget then completes the creation.
            val transport: WebView.WebViewTransport = resultMsg?.obj as WebView.WebViewTransport
            val newWebView = activity.getPopupWebView()
            return if (newWebView != null) {

                transport.webView = newWebView
                resultMsg.sendToTarget()

                true
            } else {
                // False tells the WebView that no window was created, although showPopupWindow has
                // already been called.
                false
            }
        } else {
            return false
        }
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        this.pendingCallback = callback
        this.pendingOrigin = origin

        // When location is already usable, the prompt is granted at once and no request is made.
        if (LocationTracker.instance.isLocationReady(activity.applicationContext)) {
            respondToGeolocation(true)
        } else {
            // An automatically denied permission gets a denial right away, but the location
            // request still runs. A later granted or available state can then answer the same
            // callback with true.
            if (service.isPermissionAutomaticallyDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
                respondToGeolocation(false)
            }
            LocationTracker.instance.requestLocation(activity, "ProductDetails")
        }
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        webviewCallback.onProgressChanged(newProgress)

        // The title is checked only from 80% progress on, so a "Page Not Found" page can trigger
        // showError on every later progress update.
        if (newProgress >= 80 && view.title.isNullOrEmpty().not()) {
            if (view.title?.contains("Page Not Found") == true) {
                Timber.tag(TargetWebChromeClient::class.java.name).d(view.title)
                webviewCallback.showError(StringResources.getMessage("WebHost404ErrorMessage"))
            }
        }
    }
}

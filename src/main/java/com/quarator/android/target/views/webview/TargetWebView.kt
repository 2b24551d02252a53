/*
 * Wraps the caller's callback so the view knows whether an error has been shown since the last
 * page start, and hands that wrapper to both web clients. setActivity and setBlocklist are meant
 * to come before load. The activity is needed to build the chrome client, and the blocklist is
 * copied onto each new client. load turns on JavaScript and DOM storage, installs fresh clients
 * and requests the page with three app headers. The timeout handler stops that load and reports
 * through the same wrapper.
 */
package com.quarator.android.target.views.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.quarator.android.target.models.UrlHolder
import com.quarator.android.target.support.ErrorMessages
import com.quarator.android.target.support.WebUrl

/**
 * The in-app browser: loads pages through TargetWebViewClient and TargetWebChromeClient, and
 * remembers whether the current load has shown an error. The hosting fragment registers it on the
 * EventBus while started, for the client's load timeout.
 */
class TargetWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    private var activity: AppCompatActivity? = null
    /**
     * Starts empty, so a load before setBlocklist blocks nothing.
     */
    private var blocklist: List<String> = ArrayList()
    private var client: TargetWebViewClient? = null
    private var callback: TargetWebViewCallback? = null
    private var errorShown = false

    fun setActivity(activity: AppCompatActivity) {
        this.activity = activity
    }

    /** URLs containing any of these texts are answered with 403 "Blocked". */
    fun setBlocklist(blocklist: List<String>) {
        this.blocklist = blocklist
        // A client installed by an earlier load takes the new list at once. Later loads copy the
        // stored list onto their own client.
        client?.blockedUrls = blocklist
    }

    fun isErrorShown(): Boolean = errorShown

    @SuppressLint("SetJavaScriptEnabled")
    fun load(url: WebUrl, callback: TargetWebViewCallback) {
        // The clients report through this wrapper, which notes an error until the next page starts.
        val events = object : TargetWebViewCallback by callback {
            override fun showError(message: String) {
                errorShown = true
                callback.showError(message)
            }

            override fun onPageStarted(): Boolean {
                errorShown = false
                return callback.onPageStarted()
            }
        }
        this.callback = events
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Each load builds a new client, so the previous client stops receiving this view's
        // events.
        client = TargetWebViewClient(events).also { it.blockedUrls = blocklist }
        webViewClient = client!!
        // Without an earlier setActivity, this call installs no chrome client.
        activity?.let { webChromeClient = TargetWebChromeClient(it, events) }

        url.applyCookies()
        loadUrl(url.toString(), mapOf("x-target" to "mobile-app", "x-app-platform" to "android", "x-app-version" to 74.toString()))
    }

    /** Posted by TargetWebViewClient when a load has neither finished nor been replaced in 30 s. */
    fun onEventMainThread(timeout: UrlHolder) {
        // Because callback is the wrapper, reporting here also sets errorShown. Before any load,
        // callback is null, so only the stop and hide happen.
        stopLoading()
        visibility = View.GONE
        callback?.showError(ErrorMessages.getErrorMessage(WebViewClient.ERROR_TIMEOUT))
    }
}

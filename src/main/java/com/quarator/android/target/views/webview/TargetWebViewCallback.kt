/*
 * Lets implementers supply only the core events by chaining defaults. onPageStarted falls back to
 * startLoadTiming, which answers true, and reload falls back to onRetry.
 */
package com.quarator.android.target.views.webview

import com.quarator.android.target.support.WebUrl

/**
 * Web view events for the screen that hosts the page. The web clients call it, WebPageFragment
 * implements it, and MainActivity reloads the current tab through it (it also goes by the name
 * WebViewCallback).
 */
interface TargetWebViewCallback {
    fun showError(message: String)

    fun onPageFinished()

    /** True when the app took the URL, so the web view does not load it. */
    fun shouldOverrideUrl(url: WebUrl): Boolean

    fun onProgressChanged(progress: Int)

    /** A page load started; starts the load timing. */
    fun onPageStarted(): Boolean = startLoadTiming()

    /**
     * Overriding this changes what onPageStarted returns for implementers that keep its default.
     */
    fun startLoadTiming(): Boolean = true

    fun onRetry()

    fun reload() = onRetry()
}

typealias WebViewCallback = TargetWebViewCallback

/*
 * Extends the static web page screen with a JavaScript bridge named "android" and a single popup
 * web view laid over the content frame. The bridge gets this activity and the page URL.
 * showPopupWindow and closePopupWindow add and remove the popup, and getPopupWebView hands it out.
 * Basket clearing arrives as a BooleanHolder event and happens only when the event is enabled.
 */
package com.quarator.android.target.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.quarator.android.target.R
import com.quarator.android.target.models.BooleanHolder
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.views.webview.bridge.CheckoutWebBridge
import de.greenrobot.event.EventBus

/**
 * The checkout page, with the checkout bridge the page reports to. Windows the page opens (such
 * as a payment provider's) show in a popup web view over it until they close. A completed
 * checkout that asks for it clears the basket.
 */
class CheckoutActivity : StaticPageActivity() {

    private var popupWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate sets webView, so the bridge can only be added after it; the URL is the
        // same "web_url" extra the page loads, and a null webView gets no bridge.
        webView?.addJavascriptInterface(CheckoutWebBridge(this, intent.getStringExtra("web_url").toString()), "android")
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so a BooleanHolder posted while this screen is paused
        // does not reach it.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: BooleanHolder) {
        if (event.isEnabled) UserService.getInstance(this).clearBasket()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun showPopupWindow() {
        // Any earlier popup is removed and destroyed first, so at most one popup exists at a time.
        closePopupWindow()
        val popup = WebView(this)
        popup.settings.javaScriptEnabled = true
        popup.webViewClient = WebViewClient()
        popup.webChromeClient = object : WebChromeClient() {
            // A page in the popup that closes its own window removes the popup the same way the
            // activity does.
            override fun onCloseWindow(window: WebView?) {
                closePopupWindow()
            }
        }
        findViewById<FrameLayout>(R.id.content_frame).addView(popup,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        popupWebView = popup
    }

    fun getPopupWebView(): WebView? = popupWebView

    fun closePopupWindow() {
        popupWebView?.let {
            findViewById<FrameLayout>(R.id.content_frame).removeView(it)
            it.destroy()
        }
        popupWebView = null
    }

    companion object {
        const val TAG = "CheckoutActivity"
    }
}

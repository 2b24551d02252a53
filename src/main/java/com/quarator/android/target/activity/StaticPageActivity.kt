/*
 * Loads one URL into a TargetWebView and acts as its callback. shouldOverrideUrl forwards to
 * interceptLoad, onPageFinished hides the progress, and showError puts a retry row on the overlay.
 * The screen registers with ActivityStack while it lives, and the web view is subscribed to
 * EventBus between onStart and onStop. Subclasses override interceptLoad or add to onCreate after
 * calling super.
 */
package com.quarator.android.target.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.quarator.android.target.R
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.webview.TargetWebView
import com.quarator.android.target.views.webview.TargetWebViewCallback
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import de.greenrobot.event.EventBus

/**
 * A web page in a screen of its own: the page of the "web_url" extra under the "activity_title"
 * extra. The status overlay blocks the page until it has loaded and offers a retry when it fails.
 * Links the page follows go through interceptLoad first.
 */
open class StaticPageActivity : BaseStatusActivity(), TargetWebViewCallback {

    protected var webView: TargetWebView? = null

    fun preferences() = getPreferences()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookup below, or webView would be null and the forced
        // unwraps would throw.
        setContentView(R.layout.fragment_web_content)
        title = intent.getStringExtra("activity_title")
        // Binds this screen to a pending ActivityStack entry for its class, if there is one.
        ActivityStack.onCreated(this)

        webView = findViewById(R.id.web_view_content)
        webView!!.setActivity(this)
        webView!!.load(WebUrl(intent.getStringExtra("web_url")), this)
    }

    override fun onStart() {
        super.onStart()
        // The web view itself is the subscriber, so its event handlers run only while this screen
        // is started.
        EventBus.getDefault().register(webView)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(webView)
        super.onStop()
    }

    override fun onDestroy() {
        ActivityStack.onDestroyed(this)
        super.onDestroy()
    }

    /** True when the app handles the link itself, so the page does not load it. */
    open fun interceptLoad(url: WebUrl): Boolean {
        return UrlInterceptorChain.getInstance(this).intercept(this, null, url)
    }

    override fun shouldOverrideUrl(url: WebUrl): Boolean = interceptLoad(url)

    override fun onPageFinished() {
        hideProgress()
    }

    override fun onProgressChanged(progress: Int) {
    }

    override fun showError(message: String) {
        setActionRow(message, null, View.OnClickListener { onRetry() })
    }

    override fun onRetry() {
        showProgress()
        // Shows the overlay again before reloading, so that onPageFinished clears it once more.
        webView?.reload()
    }

    companion object {
        fun launch(context: Context?, url: WebUrl, title: String) {
            if (context == null) return
            val intent = Intent(context, StaticPageActivity::class.java)
            intent.putExtra("web_url", url.toString())
            intent.putExtra("activity_title", title)
            // NEW_TASK lets the page open from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * start is a plain alias for launch.
         */
        fun start(context: Context?, url: WebUrl, title: String) = launch(context, url, title)
    }
}

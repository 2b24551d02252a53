/*
 * Abstract toolbar fragment that hosts a TargetWebView, loads a WebUrl into it and acts as that
 * view's callback. The URL comes from saved state or arguments in onCreate, the content view is
 * inflated once and reused, and setupContent starts the load. Link requests pass through a
 * UrlInterceptorChain, and only URLs it does not intercept become the current URL that is saved
 * under "web_url". The web view is registered with EventBus between onStart and onStop. After a
 * page finishes, two scripts are injected that report a favourite count through the
 * "androidFavourite" bridge.
 */
package com.quarator.android.target.activity.fragments

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.quarator.android.target.R
import com.quarator.android.target.activity.ActionRowHost
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.support.CustomTypefaceSpan
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.views.ToolbarTitleView
import com.quarator.android.target.views.webview.TargetWebView
import com.quarator.android.target.views.webview.TargetWebViewCallback
import com.quarator.android.target.views.webview.bridge.FavouriteProductsBridge
import com.quarator.android.target.views.webview.intercept.UrlInterceptorChain
import de.greenrobot.event.EventBus
import timber.log.Timber

abstract class WebPageFragment : ToolbarFragment(), TargetWebViewCallback {

    private var webView: TargetWebView? = null
    private var url: WebUrl? = null
    private var actionRowHost: ActionRowHost? = null
    private var urlRouter: UrlInterceptorChain? = null
    private var rootView: View? = null

    companion object {
        @JvmStatic
        val logTag = WebPageFragment::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is checked before arguments, so a recreated fragment reopens the last
        // followed URL instead of the first one.
        if (savedInstanceState != null && savedInstanceState.containsKey("web_url")) {
            this.url = WebUrl(savedInstanceState.getString("web_url"))
        }
        else if (arguments != null && arguments!!.containsKey("web_url")) {
            this.url = WebUrl(arguments!!.getString("web_url"))
        }

        // This assignment compiles only because the fragment is itself an ActionRowHost; showError
        // shows its retry row through this field.
        this.actionRowHost = this

        val hostActivity = parentActivity
        // Hosts that implement NavigationHandler get a navigation chain; any other host gets a
        // chain built from the context.
        urlRouter =
            if (hostActivity is NavigationHandler)
                UrlInterceptorChain.forNavigation(hostActivity)
            else
                UrlInterceptorChain.forContext(context)
    }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString("web_url", url.toString())
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.showLoading()
    }

    override fun onStart() {
        EventBus.getDefault().register(this.getWebView())
        super.onStart()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this.getWebView())
        super.onStop()
    }

    /**
     * Only shows the loading state and reports the back press as handled; the page's history is
     * not changed here.
     */
    override fun onBackPressed(): Boolean {
        this.showLoading()
        return true
    }

    // # Open not final methods
    override fun setupToolbar(toolbar: Toolbar?, titleView: ToolbarTitleView?) {
        val title = if (arguments != null) arguments!!.getString("activity_title") else null
        if (title == null) {
            return
        }

        // For "Food & Drink" the index is 5, so only the "&" is drawn in the light font; an
        // ampersand at index 0 or a missing one (-1) leaves the title plain.
        val lightTextIndex = title.indexOf("&")
        if(lightTextIndex > 0){
            val text = SpannableString(title)
            text.setSpan(CustomTypefaceSpan(activity, R.font.effra_light), lightTextIndex, lightTextIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleView?.title?.text = text
        }
        else {
            titleView?.title?.text = title
        }
    }

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View? {

        // Keeping rootView across view destruction preserves the same WebView and its page; the
        // cast assumes the old view still has a ViewGroup parent.
        if (this.rootView != null) {
            // Reuse the existing content view; detach it from its previous parent first.
            (this.rootView!!.parent as ViewGroup).removeView(this.rootView)
        }
        else {
            this.rootView = inflater.inflate(R.layout.fragment_web_content, container, false)
            val contentWebView: TargetWebView? = this.rootView?.findViewById(R.id.web_view_content)
            this.setWebView(contentWebView)
            contentWebView?.setActivity(parentActivity)
            // The injected favourite scripts call this bridge by the name "androidFavourite".
            contentWebView?.addJavascriptInterface(FavouriteProductsBridge(), "androidFavourite")
        }

        return this.rootView
    }

    override fun setupContent() {
        // Needs both a URL and an inflated web view; the !! assertions throw if either is missing.
        this.getWebView()!!.load(this.url!!, this)
    }

    // # Convenience
    open fun goBack() {
        this.getWebView()!!.goBack()
    }

    fun canGoBack(): Boolean {
        return this.getWebView()!!.canGoBack()
    }

    override fun onRetry() {
        // Unlike the retry listener, this path silently does nothing when there is no web view.
        if (this.getWebView() != null) {
            showLoading()
            getWebView()!!.reload()
        }
    }


    open fun createRetryListener(): View.OnClickListener? {
        return object : View.OnClickListener {
            override fun onClick(view: View?) {
                Timber.d(logTag, "retry to load url")
                showLoading()
                getWebView()!!.reload()
            }
        }
    }

    // # Implement TargetWebViewCallback
    public override fun showError(message: String) {
        // Puts the message in an action row whose click reloads the page through
        // createRetryListener.
        this.actionRowHost!!.setActionRow(message, null, this.createRetryListener())
    }


    // # Property accessors
    fun getUrl(): WebUrl? {
        return url
    }

    fun setUrl(url: WebUrl?) {
        this.url = url
    }

    /** The context link handlers get. */
    val hostContext: Context?
        get() = activity

    protected open fun getWebView(): TargetWebView? {
        return webView
    }

    protected open fun setWebView(webView: TargetWebView?) {
        this.webView = webView
    }

    // # Private methods
    private fun injectFavouriteCount(view: WebView) {
        // The script waits 3000 ms once, then passes the localStorage item 't_fpl' to the bridge,
        // and it swallows any script error.
        val injectedCountJs = "javascript:(function(){\n" +
                "\ttry {\n" +
                "\t\tif(window && typeof window.localStorage !== 'undefined') {\n" +
                "\t\t\tvar getFavouriteCount = function () {\n" +
                "\t\t\t\tandroidFavourite.getFavouriteCount(localStorage.getItem('t_fpl'));\n" +
                "\t\t\t};\n" +
                "\t\t\twindow.setTimeout(getFavouriteCount, 3000);\t\n" +
                "\t\t}\n" +
                "\t} catch (e) {}\n" +
                "})()"
        view.loadUrl(injectedCountJs)
    }

    private fun injectFavouriteSubscription(view: WebView) {
        // Runs only when the page has a require function. It re-reports the count each time the
        // page publishes '/favourites/list-change', complementing the one-off delayed read.
        val injectedSubscriptionJs = "javascript:(function(){\n" +
                "\ttry {\n" +
                "\t\tif(typeof require === 'function' && window && typeof window.localStorage !== 'undefined') {\n" +
                "\t\t\tvar messages = require('core/messages');\n" +
                "\t\t\tvar renderCount = function() {\n" +
                "\t\t\t\tandroidFavourite.getFavouriteCount(localStorage.getItem('t_fpl'));\n" +
                "\t\t\t};\n" +
                "\t\t\tif(messages != null) {\n" +
                "\t\t\t\tmessages.subscribe('/favourites/list-change', renderCount);\n" +
                "\t\t\t}\n" +
                "\t\t}\n" +
                "\t} catch (e) {}\n" +
                "})()"
        view.loadUrl(injectedSubscriptionJs)
    }

    // # Events on TargetWebViewCallback


    override fun onPageFinished() {
        val view = getWebView()
        // Skips injection when the fragment is detached, for example when a load finishes after
        // the fragment was removed.
        if (this.isAdded) {
            injectFavouriteSubscription(view as WebView)
            injectFavouriteCount(view)
            hideLoadingOverlay()
        }
    }

    override fun shouldOverrideUrl(url: WebUrl): Boolean {
        var overriding = false
        if (this.isAdded) {
            // When the chain intercepts the URL, it is handled elsewhere; otherwise the web view
            // loads it and it becomes the URL that is saved and restored. A detached fragment
            // returns false without recording the URL.
            overriding = this.urlRouter!!.intercept(parentActivity.window.context, this.navigator, url)
            if (!overriding) {
                this.url = url
            }
        }
        return overriding
    }

    override fun onProgressChanged(progress: Int) {
        // Hide the overlay once most of the page has loaded.
        if (progress > 70) {
            hideLoadingOverlay()
        }
    }

    /**
     * onCreate assigns urlRouter unconditionally, so a chain set before onCreate is replaced; call
     * this afterwards to keep a custom chain.
     */
    fun setUrlRouter(chain: UrlInterceptorChain?) {
        this.urlRouter = chain
    }
}

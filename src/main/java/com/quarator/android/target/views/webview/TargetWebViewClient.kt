/*
 * Drives a shop WebView: it hides the page and reports errors, blocks listed URLs, reloads links
 * with app headers and syncs the basket and session from cookies. WebView calls the overrides on
 * the main thread, while a per-load Timer thread reads the shared loadCount to spot stalled loads.
 * Cross-screen updates go out on the default EventBus as variant codes, basket responses and
 * timed-out URLs. The per-page title checks (404, loyalty, error script) all depend on
 * onPageFinished running after the page's resources have loaded.
 */
package com.quarator.android.target.views.webview

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.app.TargetApplication
import com.quarator.android.target.domain.BasketResponse
import com.quarator.android.target.models.CodeUrlPair
import com.quarator.android.target.models.UrlHolder
import com.quarator.android.target.stores.ApiResponse
import com.quarator.android.target.stores.TargetService
import com.quarator.android.target.stores.UserService
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.ErrorMessages
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl
import com.quarator.android.target.support.isTargetUri
import de.greenrobot.event.EventBus
import org.apache.commons.lang3.StringUtils
import org.koin.core.KoinComponent
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

class TargetWebViewClient(private val webViewCallback: WebViewCallback) : WebViewClient(), KoinComponent {

    /**
     * Resolved lazily from the Koin root scope on first use, so building the client does not need
     * the service yet.
     */
    private val basketApi: TargetService by getKoin()._scopeRegistry.rootScope.let { scope -> lazy { scope.get<TargetService>(TargetService::class, null, null) } }
    private val sessionStore: AppPreferences by getKoin()._scopeRegistry.rootScope.let { scope -> lazy { scope.get<AppPreferences>(AppPreferences::class, null, null) } }

    /**
     * Load generation counter: page start, page finish and main-page errors each bump it, and
     * scheduleLoadTimeout compares against the value captured at start.
     */
    private var loadCount = 0
    /**
     * Set once an image resource loads on the loyalty page; once set it stays set, and
     * onPageFinished keeps such a page hidden until it is.
     */
    private var imagesAllowed = false
    /**
     * Substrings matched against every request URL in shouldInterceptRequest; for example, "ads"
     * blocks any URL containing it.
     */
    var blockedUrls: List<String> = ArrayList()

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        // Only product-variant URLs are reported, so subscribers receive the variant code
        // alongside the full URL.
        if (Patterns.matches(url, Patterns.PRODUCT_VARIANT)) {
            val code = ShopUtils.getVariantCode(url)
            Timber.d("product variant code %s", code)
            EventBus.getDefault().post(CodeUrlPair(code, url))
        }
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
        // Any resource whose URL matches the basket pattern triggers a refresh using that URL's
        // cookies.
        if (isBasketUrl(url)) {
            val cookie = CookieManager.getInstance().getCookie(url)
            refreshBasket(cookie, view.context)
        }

        if (isLoyaltyPage(view)) {
            // Suffix check on the raw URL, so an image URL with a query string such as "a.png?x=1"
            // does not count.
            if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                imagesAllowed = true
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        // Bumping here changes the counter from the value captured in onPageStarted, so the
        // pending timeout posts nothing.
        loadCount++
        view.title?.run {
            if (this.contains("Page Not Found")) {
                webViewCallback.showError(StringResources.getMessage("WebHost404ErrorMessage"))
            }
        }

        // Returning early also skips the cookie and session storage below for this page.
        if (isLoyaltyPage(view) && !imagesAllowed) {
            view.visibility = View.GONE
            return
        }

        // Precondition: the view must be a TargetWebView, or the cast throws.
        val webView = view as TargetWebView
        if (!webView.isErrorShown()) {
            expandToFullHeight(view)
            runErrorDetectorScript(view, url)

            webViewCallback.onPageFinished()

            view.visibility = View.VISIBLE
            // Image loading is switched on after the first finished page that shows no error.
            if (!view.settings.loadsImagesAutomatically) {
                view.settings.loadsImagesAutomatically = true
            }
        }

        val targetUri = Uri.parse(url)

        // Only the shop's own URIs have their cookie copied into preferences and parsed for a
        // session.
        if (targetUri.isTargetUri()) {
            val cookie = CookieManager.getInstance().getCookie(url)
            sessionStore.setCookie(cookie)
            sessionStore.storeSessionFromCookie(cookie)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // Increment first so the timeout below captures this load's value; for example, loadCount
        // 4 becomes 5 and the timer fires only if it is still 5 after 30 s.
        loadCount++
        webViewCallback.onPageStarted()
        super.onPageStarted(view, url, favicon)
        scheduleLoadTimeout(loadCount, url)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        Timber.d("errorCode: %s", errorCode)
        if (!AppUtils.isRunningUnderTest()) {
            val url = view.url
            // Only failures of the page's own URL are shown; failed sub-resources such as images
            // are ignored.
            if (url != null && url == failingUrl) {
                // Marks the load as ended so the 30 s timeout does not also post this URL.
                loadCount++
                val message = ErrorMessages.getErrorMessage(errorCode)

                webViewCallback.showError(message)
                view.visibility = View.GONE
            }
        }
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
        super.onReceivedHttpError(view, request, errorResponse)
        Timber.d("errorCode: %s", errorResponse.statusCode)
        if (!AppUtils.isRunningUnderTest()) {
            val url = view.url
            if (url != null) {
                val requestUrl = request?.url?.toString()
                // Only the main page counts. 403 is skipped; it is the same status
                // shouldInterceptRequest gives blocked URLs. Unlike onReceivedError, this path
                // does not bump loadCount.
                if (url == requestUrl && errorResponse.statusCode != HttpURLConnection.HTTP_FORBIDDEN) {
                    val message = ErrorMessages.getErrorMessage(errorResponse.statusCode)
                    webViewCallback.showError(message)
                    view.visibility = View.GONE
                }
            }
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // certificate errors are only ignored in dev and qa environments
        if ("production".equals("dev") || "production".equals("qa")) {
            Timber.d("sslError")
            handler.proceed()
        } else {
            super.onReceivedSslError(view, handler, error)
        }
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Code 0 is passed to select the message used for a lost renderer.
        val message = ErrorMessages.getErrorMessage(0)
        webViewCallback.showError(message)
        view?.visibility = View.GONE
        (view?.context?.applicationContext as TargetApplication).onError(Exception("WebView gone, url: ${view?.url}, didCrash: ${detail?.didCrash()}"))
        // Returning true tells WebView the app has handled the lost renderer, so the app process
        // is not killed along with it.
        return true
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // The first blocked substring found wins; if none match, the request goes to the default
        // handler.
        for (blockedUrl in blockedUrls) {
            if (request.url.toString().contains(blockedUrl)) {
                Timber.d("blocking %s", request.url.toString())
                // A one-byte body with status 403 stands in for the real resource.
                val blocked = WebResourceResponse("", "", ByteArrayInputStream(byteArrayOf(0)))
                blocked.setStatusCodeAndReasonPhrase(HttpURLConnection.HTTP_FORBIDDEN, "Blocked")
                return blocked
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, originUrl: String): Boolean {
        var url = originUrl
        if (StringUtils.isNotEmpty(url)) {
            try {
                // Phone links have whitespace removed, e.g. "tel:0 12 34" becomes "tel:01234".
                if (StringUtils.startsWith(url, "tel:")) {
                    url = StringUtils.deleteWhitespace(url)
                }
                val webUrl = WebUrl(url)
                // If the callback takes the URL, nothing is loaded here; otherwise the URL is
                // reloaded with app headers.
                if (!webViewCallback.shouldOverrideUrl(webUrl)) {
                    val extraHeaders = HashMap<String, String>()

                    if (StringUtils.isNotEmpty(view.url))
                        extraHeaders["Referer"] = view.url.toString()
                    extraHeaders["x-target"] = "mobile-app"
                    extraHeaders["x-app-platform"] = "android"
                    extraHeaders["x-app-version"] = 74.toString()
                    // Cookies are applied before loadUrl so the request carries them.
                    webUrl.applyCookies()
                    if (Patterns.matches(url, Patterns.NO_CACHE)) {
                        extraHeaders["Cache-Control"] = "no-cache"
                    }
                    view.loadUrl(url, extraHeaders)
                    // Listing tracking runs only for URLs this client loaded itself.
                    trackProductListing(url, view.context)
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

        }
        // Always true: WebView never navigates on its own, since every load either goes through
        // loadUrl above or is left to the callback.
        return true
    }

    private fun trackProductListing(url: String, context: Context) {
        if (Patterns.matches(url, Patterns.PRODUCT_LIST)) {
            EventTracker.trackEvent(context, "Product List", "Product", "URL", url)
        }
    }

    private fun runErrorDetectorScript(view: WebView, url: String) {
        if (Patterns.matches(url, Patterns.ERROR_CHECK)) {
            // Runs in the page and calls showError on a JavaScript object named ErrorDetector when
            // the title holds the error text.
            val script = "javascript:(function(){if (document.title.indexOf('Hmm... That’s not supposed to happen') > -1) {ErrorDetector.showError()}})()"
            view.loadUrl(script)
        }
    }

    private fun extractAnonymousToken(cookie: String?): String? {
        Timber.d("cookie present: %s", cookie != null)
        cookie?.let {
            // Example: "a=1; targetAnonymousToken=abc" yields " targetAnonymousToken=abc", and the
            // text after its first "=" gives "abc"; a value like "x=y=z" gives "y=z".
            for (cookiestr in cookieSeparator.split(it)) {
                if (cookiestr.contains("targetAnonymousToken")) {
                    return cookiestr.substring(cookiestr.indexOf("=") + 1, cookiestr.length)
                }
            }
        }
        return null
    }

    private fun isBasketUrl(url: String): Boolean {
        return Patterns.matches(url, Patterns.BASKET)
    }

    private fun isLoyaltyPage(view: WebView): Boolean {
        // The title needs to be non-blank and contain the loyalty phrase; a null title yields
        // false.
        return StringUtils.isNotBlank(view.title) && view.title?.contains("Mobile App Loyalty") ?: false
    }

    private fun refreshBasket(cookie: String?, context: Context) {
        // The cookie token comes first; the stored basket id is the fallback.
        var basketId: String? = extractAnonymousToken(cookie)
        if (basketId == null) {
            basketId = sessionStore.basketId
        }
        // Only logged-in users fetch the basket from the API; guests just store the id locally.
        if (UserService.getInstance(context).isLoggedIn) {
            basketApi.getBasket(basketId).enqueue(object : ApiResponse<BasketResponse>() {
                override fun onResponse(call: retrofit2.Call<BasketResponse>, response: retrofit2.Response<BasketResponse>) {
                    if (response.isSuccessful) {
                        // A successful body is assumed non-null; it is saved and then posted so
                        // listeners see the same data.
                        sessionStore.saveBasket(response.body()!!.basketId, response.body()!!.totalUnitQty)
                        EventBus.getDefault().post(response.body())
                        Timber.d("Successfully update basket")
                    } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        val emptyBasketResponse = BasketResponse()
                        emptyBasketResponse.basketId = ""
                        emptyBasketResponse.totalUnitQty = 0
                        EventBus.getDefault().post(emptyBasketResponse)
                    } else {
                        Timber.e("Basket get failed with code " + response.code())
                    }
                }

                override fun onFailure(call: retrofit2.Call<BasketResponse>, t: Throwable) {
                    Timber.e(t)
                }
            })
        } else {
            sessionStore.setBasketId(basketId)
        }
    }

    private fun expandToFullHeight(view: WebView) {
        val layoutParams = view.layoutParams
        if (layoutParams != null) {
            // Forces the WebView to fill its parent once a page shows without error.
            layoutParams.height = MATCH_PARENT
            view.layoutParams = layoutParams
        }
    }

    /**
     * The task captures the counter at page start. If nothing has changed loadCount after 30000 ms
     * (30 s) on the Timer thread, the load is treated as stalled and a UrlHolder for that URL is
     * posted. The timer ends its thread once its one task runs.
     */
    private fun scheduleLoadTimeout(count: Int, url: String) {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling here lets the Timer's thread end after its single run.
                timer.cancel()
                if (count == loadCount) {
                    EventBus.getDefault().post(UrlHolder(url))
                }
            }
        }, 30000L)
    }

    companion object {

        /**
         * Cookie header pairs are split on ";" only, so each piece keeps any leading space.
         */
        private val cookieSeparator = Pattern.compile(";")
    }
}

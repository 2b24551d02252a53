/*
 * Builds the OkHttp client used for API calls, with 20-second timeouts, body-level logging, an
 * extra interceptor outside tests, a header-rewriting interceptor and a 25 MB disk cache. The
 * anonymous interceptor runs on every request. It merges fixed marker cookies, WebView cookies and
 * any existing Cookie header into one header, then adds Accept, User-Agent and app identification
 * headers. The user agent is resolved once per createHttpClient call and captured by that
 * interceptor. Setup errors are logged and recorded, and the client is still built from whatever
 * the builder holds by then.
 */
package com.quarator.android.target.app

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings

import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.RemoteConfigUtil

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.util.concurrent.TimeUnit

open class ApiClientProvider(
        private val context: Context,
        val preferences: AppPreferences
) {
    /**
     * Level BODY logs request and response headers and full bodies.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply { setLevel(HttpLoggingInterceptor.Level.BODY) }
    private val cacheSize = (25 * 1024 * 1024).toLong() // 25MB
    private val crashlytics = FirebaseCrashlytics.getInstance()

    /**
     * Each call returns a separate client with its own interceptor chain and Cache object, while
     * every client shares the one loggingInterceptor field.
     */
    fun createHttpClient(): OkHttpClient {
        // Under test a fixed string is used in place of the WebView default agent.
        val userAgent =
                if (AppUtils.isRunningUnderTest()) "Mock-User-Agent" else WebSettings.getDefaultUserAgent(context)
        val agent = userAgent
        val builder = OkHttpClient.Builder()
        try {
            builder.connectTimeout(20, TimeUnit.SECONDS)
            builder.readTimeout(20, TimeUnit.SECONDS)
            builder.writeTimeout(20, TimeUnit.SECONDS)
            builder.addInterceptor(loggingInterceptor)
            if (!AppUtils.isRunningUnderTest()) {
                builder.addInterceptor(f.b.a.a.a(context))
            }
            // Application interceptors run in the order they are added, so the logging interceptor
            // sees each request before this one adds its cookies and headers.
            builder.interceptors().add(object : Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request()
                    val requestBuilder = request.newBuilder()
                    // The set drops exact duplicate entries, but its iteration order is
                    // unspecified, so the order of cookies in the joined header is not fixed.
                    val cookies = HashSet<String>()
                    cookies.add("x-target=mobile-app")
                    cookies.add("x-app-platform=android")
                    cookies.add("x-app-version=" + 74)
                    // Build flavor is "production"; the host overrides only apply to dev and qa builds
                    if ("production" == "dev" || "production" == "qa") {
                        cookies.add("686bc81a09a6fabe83fa94388a3b501f=36394647d886cdd51169d13ca6ce43f2")
                        if (Patterns.matches(request.url().host(), Patterns.API_HOST)) {
                            val newUrl = request.url().toString().replace(
                                    "https://" + request.url().host(),
                                    preferences.endpoint
                            )
                            requestBuilder.url(newUrl)
                        } else if (Patterns.matches(request.url().host(), Patterns.WEB_HOST)) {
                            val newUrl = request.url().toString().replace(
                                    "https://" + request.url().host(),
                                    preferences.webEndpoint
                            )
                            requestBuilder.url(newUrl)
                        }
                    }
                    // CookieManager returns all cookies for the URL as one "a=b; c=d" string, or
                    // null when there are none, so the whole string becomes a single set entry.
                    val requestCookie = CookieManager.getInstance().getCookie(request.url().toString())
                    if (requestCookie != null) {
                        cookies.add(requestCookie)
                    }
                    // Cookies stored for the recommendations host are sent only while the remote
                    // config flag is on.
                    if (RemoteConfigUtil.getInstance().isRecommendationsOnHomeEnabled()) {
                        val recommendationsCookie =
                                CookieManager.getInstance().getCookie("https://7203076.recs.igodigital.com")
                        if (recommendationsCookie != null) {
                            cookies.add(recommendationsCookie)
                        }
                    }
                    // Any Cookie header already on the request is folded into the set and removed,
                    // so the request carries a single Cookie header.
                    val cookieHeader = request.header("Cookie")
                    cookieHeader?.let {
                        cookies.add(it)
                        requestBuilder.removeHeader("Cookie")
                    }
                    // Entries are joined with ";" and no space, so for example the two platform
                    // markers become "x-target=mobile-app;x-app-platform=android", in either
                    // order.
                    requestBuilder.addHeader("Cookie", cookies.joinToString(";"))
                    // addHeader appends rather than replaces, so an Accept or User-Agent header
                    // already on the request stays alongside these.
                    requestBuilder.addHeader(
                            "Accept",
                            "application/json, application/vnd.examplestore.v1+json"
                    )
                    requestBuilder.addHeader("User-Agent", agent)
                    requestBuilder.addHeader("x-target", "mobile-app")
                    requestBuilder.addHeader("x-app-platform", "android")
                    requestBuilder.addHeader("x-app-version", 74.toString())

                    val newRequest = requestBuilder.build()
                    val response = chain.proceed(newRequest)
                    return response
                }
            })
            // cacheSize is 25 × 1024 × 1024 = 26,214,400 bytes in the app cache directory.
            builder.cache(Cache(context.cacheDir, cacheSize))
        } catch (e: Exception) {
            Timber.e(e)
            crashlytics.recordException(e)
        }

        val client = builder.build()
        return client
    }
}

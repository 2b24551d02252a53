package com.quarator.android.target.app

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings

import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.AppUtils
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.RemoteConfigUtil

import j.a0
import j.d0
import j.h_2
import j.i0

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Each call to createHttpClient builds a new client with its own interceptor and settings.
 */
open class ApiClientProvider(
        private val context: Context,
        val preferences: AppPreferences
) {
    private val loggingInterceptor = j.n0.a().apply { d(j.n0.a.a_2.BODY) }
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes.
     */
    private val cacheSize = (25 * 1024 * 1024).toLong() // 25MB
    private val crashlytics = FirebaseCrashlytics.getInstance()

    fun createHttpClient(): d0 {
        // Under test a fixed agent string is used, so the result doesn't depend on the device's
        // WebView.
        val userAgent =
                if (AppUtils.isRunningUnderTest()) "Mock-User-Agent" else WebSettings.getDefaultUserAgent(context)
        val agent = userAgent
        val builder = d0.b()
        try {
            builder.d(20, TimeUnit.SECONDS)
            builder.g(20, TimeUnit.SECONDS)
            builder.i(20, TimeUnit.SECONDS)
            builder.a(loggingInterceptor)
            // This interceptor is added only outside tests.
            if (!AppUtils.isRunningUnderTest()) {
                builder.a(f.b.a.a.a(context))
            }
            builder.f().add(object : a0 {
                @Throws(IOException::class)
                override fun a(chain: a0.a): i0 {
                    val request = chain.request()
                    val requestBuilder = request.h()
                    // A set, so an identical cookie string from two sources is sent once.
                    val cookies = HashSet<String>()
                    cookies.add("x-target=mobile-app")
                    cookies.add("x-app-platform=android")
                    cookies.add("x-app-version=" + 74)
                    // Build flavor is "production"; the host overrides only apply to dev and qa builds
                    if ("production" == "dev" || "production" == "qa") {
                        cookies.add("686bc81a09a6fabe83fa94388a3b501f=36394647d886cdd51169d13ca6ce43f2")
                        if (Patterns.matches(request.j().m(), Patterns.API_HOST)) {
                            val newUrl = request.j().toString().replace(
                                    "https://" + request.j().m(),
                                    preferences.endpoint
                            )
                            requestBuilder.k(newUrl)
                        } else if (Patterns.matches(request.j().m(), Patterns.WEB_HOST)) {
                            val newUrl = request.j().toString().replace(
                                    "https://" + request.j().m(),
                                    preferences.webEndpoint
                            )
                            requestBuilder.k(newUrl)
                        }
                    }
                    // getCookie returns null when no cookie is stored for the URL. Otherwise it
                    // returns every stored pair as one string, which goes in as a single entry.
                    val requestCookie = CookieManager.getInstance().getCookie(request.j().toString())
                    if (requestCookie != null) {
                        cookies.add(requestCookie)
                    }
                    // Cookies for the recommendations host are attached only while the remote flag
                    // is on.
                    if (RemoteConfigUtil.getInstance().isRecommendationsOnHomeEnabled) {
                        val recommendationsCookie =
                                CookieManager.getInstance().getCookie("https://7203076.recs.igodigital.com")
                        if (recommendationsCookie != null) {
                            cookies.add(recommendationsCookie)
                        }
                    }
                    val cookieHeader = request.c("Cookie")
                    cookieHeader?.let {
                        cookies.add(it)
                        requestBuilder.i("Cookie")
                    }
                    // Entries are joined with ";" and no space. For example, "x-target=mobile-app"
                    // and "x-app-platform=android" become
                    // "x-target=mobile-app;x-app-platform=android", in set iteration order rather
                    // than insertion order.
                    requestBuilder.a("Cookie", cookies.joinToString(";"))
                    requestBuilder.a(
                            "Accept",
                            "application/json, application/vnd.examplestore.v1+json"
                    )
                    requestBuilder.a("User-Agent", agent)
                    // The same three values are also sent as cookies above.
                    requestBuilder.a("x-target", "mobile-app")
                    requestBuilder.a("x-app-platform", "android")
                    requestBuilder.a("x-app-version", 74.toString())

                    val newRequest = requestBuilder.b()
                    val response = chain.c(newRequest)
                    return response
                }
            })
            builder.c(h_2(context.cacheDir, cacheSize))
        } catch (e: Exception) {
            n.a.a.c(e)
            crashlytics.recordException(e)
        }

        val client = builder.b()
        return client
    }
}

/*
 * Sends product-list links from the web view to native fragments. intercept first requires the
 * productList pattern. A nativeProductList URL opens directly; any other URL opens only if it
 * matches one of the regex strings read from the app resources JSON in preferences. openProduct
 * uses ProductListFragment2 when the remote flag allows it and the URL is native; otherwise it
 * uses ProductListFragment.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.os.Bundle
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.ProductListFragment
import com.quarator.android.target.activity.fragments.ProductListFragment2
import com.quarator.android.target.domain.Resources
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.RemoteConfigUtil
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.WebUrl
import com.squareup.moshi.Moshi
import timber.log.Timber
import java.util.regex.Pattern

class ProductListInterceptor(private val preferences: AppPreferences) : UrlInterceptor {

    private fun matchesProductListUrl(url: WebUrl): Boolean {
        // The resources JSON is decoded afresh on each call with a lenient adapter, and the
        // patterns are recompiled each time. Bad JSON or a bad regex throws to the caller.
        val moshi = ShopUtils.getKoin().get<Moshi>()
        val adapter = moshi.adapter(Resources::class.java)!!.lenient()
        val resources = adapter.fromJson(preferences.getAppResources())
        resources?.getProductListURLPatterns()?.forEach {
            // This non-local return ends matchesProductListUrl as soon as one pattern matches.
            // With no resources or no pattern list, the method falls through to false.
            if (Patterns.matches(url, Pattern.compile(it))) return true
        }
        return false
    }

    private fun openProduct(navigationHandler: NavigationHandler?, url: WebUrl) {
        val isNativeProductList = Patterns.matches(url, Patterns.nativeProductList)
        // A URL accepted only by the config patterns did not match nativeProductList in intercept,
        // so it lands in the else branch. For example, with the flag on, only native URLs reach
        // ProductListFragment2.
        if (RemoteConfigUtil.getInstance().isNativeProductListEnabled() && isNativeProductList) {
            val productListFragment2 = ProductListFragment2.newInstance(url.toString())
            navigationHandler!!.startFragment(productListFragment2, true)
        } else {
            val productListFragment = ProductListFragment()
            val bundle = Bundle()
            bundle.putString("web_url", url.toString())
            productListFragment.arguments = bundle
            navigationHandler!!.startFragment(productListFragment, true)
        }
    }

    override fun intercept(context: Context?, navigationHandler: NavigationHandler?, url: WebUrl): Boolean {
        // This is logged on every call, whether or not the URL matches.
        Timber.d("intercept called")
        if (Patterns.matches(url, Patterns.productList)) {
            if (Patterns.matches(url, Patterns.nativeProductList)) {
                openProduct(navigationHandler, url)
                return true
            } else if (matchesProductListUrl(url)) {
                openProduct(navigationHandler, url)
                return true
            }
        }

        return false
    }
}

/*
 * Routes product-list links from the web view into native fragments. intercept first requires the
 * generic productList pattern. A nativeProductList match opens straight away; otherwise the URL
 * must match one of the regex strings in the stored app resources JSON. openProduct then picks
 * between ProductListFragment2 and a ProductListFragment given the URL as web_url.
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
import java.util.regex.Pattern

class ProductListFallbackInterceptor(private val preferences: AppPreferences) : UrlInterceptor {

    private fun matchesProductListUrl(url: WebUrl): Boolean {
        // On every call, the JSON is parsed with the Moshi instance taken from Koin, and each
        // pattern is compiled again. Malformed JSON or an invalid regex throws out of this method.
        val moshi = ShopUtils.getKoin().get<Moshi>()
        val adapter = moshi.adapter(Resources::class.java)!!.lenient()
        val resources = adapter.fromJson(preferences.getAppResources())
        resources?.getProductListURLPatterns()?.forEach {
            if (Patterns.matches(url, Pattern.compile(it))) {
                // Because forEach is inline, this returns from matchesProductListUrl itself at the
                // first match. A null resources object or a null pattern list yields false.
                return true
            }
        }
        return false
    }

    private fun openProduct(navigationHandler: NavigationHandler?, url: WebUrl) {
        val isNativeProductList = Patterns.matches(url, Patterns.nativeProductList)
        // Both the remote flag and the native pattern are required. URLs that arrive through the
        // config-pattern branch of intercept have already failed nativeProductList, so they always
        // get ProductListFragment.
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
        if (Patterns.matches(url, Patterns.productList)) {
            // The native check comes first, which skips parsing the resources JSON for native
            // URLs.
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

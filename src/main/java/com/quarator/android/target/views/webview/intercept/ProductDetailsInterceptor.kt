/*
 * Turns product-detail links into a native ProductDetailsFragment, which receives the URL and a
 * title through its arguments. It also logs a product view keyed by the last path segment of the
 * URL.
 */
package com.quarator.android.target.views.webview.intercept

import android.content.Context
import android.os.Bundle
import com.quarator.android.target.activity.NavigationHandler
import com.quarator.android.target.activity.fragments.ProductDetailsFragment
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.support.Patterns
import com.quarator.android.target.support.ShopUtils
import com.quarator.android.target.support.StringResources
import com.quarator.android.target.support.WebUrl

/**
 * openAsModal defaults to false and is inverted into the second startFragment argument, so the
 * default passes true and modal use passes false.
 */
class ProductDetailsInterceptor(private val openAsModal: Boolean = false) : UrlInterceptor {

    private fun openProductDetails(navigationHandler: NavigationHandler?, url: WebUrl) {
        val productDetailsFragment = ProductDetailsFragment()
        val bundle = Bundle()
        // These argument keys are what ProductDetailsFragment is handed the URL and title under.
        bundle.putString("web_url", url.toString())
        bundle.putString("activity_title", StringResources.getMessage("PDPNavigationBarTitle"))
        productDetailsFragment.arguments = bundle
        navigationHandler?.startFragment(productDetailsFragment, !openAsModal)
    }

    /**
     * This is an expression body, so the if-else value is the Boolean result. Navigation runs
     * before tracking. With a null navigationHandler nothing opens, but the view is still logged
     * and true is returned.
     */
    override fun intercept(context: Context?, navigationHandler: NavigationHandler?, url: WebUrl) = if (Patterns.matches(url, Patterns.productDetails)) {
        openProductDetails(navigationHandler, url)

        // Each opened product is reported with its product code
        EventTracker.trackView(context, "Product Details", "Product", "Product Code", ShopUtils.lastPathSegment(url.toString()))


        true
    } else {
        false
    }

}

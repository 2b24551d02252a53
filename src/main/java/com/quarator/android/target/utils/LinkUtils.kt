/*
 * The one entry point for opening external pages; it passes straight to ShopUtils.openUrl with no
 * checks of its own.
 */
package com.quarator.android.target.utils

import android.content.Context
import com.quarator.android.target.support.ShopUtils

object LinkUtils {

    /**
     * Opens the page outside the app, in a Custom Tabs browser where there is one.
     */
    fun openWebPage(context: Context, url: String) {
        ShopUtils.openUrl(context, url)
    }
}

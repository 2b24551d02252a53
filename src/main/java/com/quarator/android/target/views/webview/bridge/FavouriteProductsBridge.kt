/*
 * Takes the favourites JSON sent by page JavaScript, counts the entries in its "p" array, and
 * posts that count as an IntHolder on the default EventBus.
 */
package com.quarator.android.target.views.webview.bridge

import android.webkit.JavascriptInterface
import com.quarator.android.target.models.IntHolder
import org.json.JSONException
import org.json.JSONObject

class FavouriteProductsBridge {

    /**
     * Called from WebView JavaScript, which does not run on the UI thread, so anything that
     * receives the posted count has to deal with threading itself.
     */
    @JavascriptInterface
    fun getFavouriteCount(favouriteProductList: String) {
        timber.log.Timber.d(TAG, "favourite product list: $favouriteProductList")
        var count = 0
        // If the input is empty or fails to parse, or if it has no "p" array, count stays 0 and an
        // IntHolder of 0 is still posted.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(favouriteProductList)) {
            try {
                val json = JSONObject(favouriteProductList)
                // the favourite products are held in the "p" array
                val products = json.getJSONArray("p")
                count = products.length()
            } catch (je: JSONException) {
                timber.log.Timber.e(TAG, "Json parsing error")
            }
        }
        timber.log.Timber.d(TAG, "favourite count: $count")
        de.greenrobot.event.EventBus.getDefault().post(IntHolder(count))
    }

    companion object {
        private val TAG = FavouriteProductsBridge::class.java.name
    }
}

package com.quarator.android.target.views.webview.bridge

import android.content.Context
import android.webkit.JavascriptInterface
import com.quarator.android.target.activity.CheckoutActivity
import com.quarator.android.target.analytics.EventTracker
import com.quarator.android.target.app.TargetApplicationInterface
import com.quarator.android.target.domain.BasketInfo
import com.quarator.android.target.domain.BasketResponse
import com.quarator.android.target.models.BooleanHolder
import com.quarator.android.target.support.AppPreferences
import com.quarator.android.target.support.OrderAnalyticsMapper
import com.quarator.android.target.support.ShopUtils
import com.squareup.moshi.Moshi
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Each page-callable method runs its body through runGuarded, so an exception is handed to the
 * application's onError instead of being thrown back into the WebView.
 */
class CheckoutWebBridge(private val context: Context, private val url: String) : KoinComponent {

    /**
     * inject gives a Lazy; AppPreferences is resolved on the first service.value access, not at
     * construction.
     */
    private val service = inject<AppPreferences>()

    /**
     * Captures any exceptions that occur as methods on this bridge are executed and sends them to the application
     */
    private fun runGuarded(body: () -> Unit){
        // Only Exception is caught; an Error still propagates.
        try{
            body()
        }
        catch (e : Exception){
            // The original exception is kept as the cause, so its stack trace survives.
            val errorWithMoreInfo = Exception("Exception in JS Interface, called from $url",e) // adding the URL to the error
            // Requires the Application object to implement TargetApplicationInterface; otherwise
            // this cast throws ClassCastException from the catch block itself.
            val callback = context.applicationContext as TargetApplicationInterface
            callback.onError(errorWithMoreInfo)
        }
    }

    /**
     * Called on successful checkout completion
     */
    @JavascriptInterface
    fun checkoutCompleted(clearBasket: Boolean) = runGuarded {
        timber.log.Timber.d(" Checkout complete %s", clearBasket)
        de.greenrobot.event.EventBus.getDefault().post(BooleanHolder(clearBasket))
    }

    @JavascriptInterface
    fun loginStatus(status: String) = runGuarded {
        timber.log.Timber.d(" Login Status %s", status)
        de.greenrobot.event.EventBus.getDefault().post(status)
    }

    /**
     * Called with the basket state from the web page.
     * The basketInfo param is a json object which we transform into the basket response object
     * that is posted on the event bus.
     */
    @JavascriptInterface
    fun basketInfo(basketInfo: String) = runGuarded {
        timber.log.Timber.d(" basketInfo %s", basketInfo)
        val body = BasketResponse()

        //strip out the part we care about for the count
        val basketAdapter = ShopUtils.getKoin().get<Moshi>().adapter(BasketInfo::class.java)!!
        // lenient() lets Moshi accept loosely formed JSON. A JSON null gives null, which counts as
        // 0 units below; unparseable input throws into runGuarded.
        val parsedBasket = basketAdapter.lenient().fromJson(basketInfo)

        //calc num items in basket
        var totalUnits = 0.0

        if (parsedBasket != null && parsedBasket.getEntries() != null && !parsedBasket.getEntries().isEmpty()) {
            for (entry in parsedBasket.getEntries()) {
                totalUnits += entry.getQuantity()
            }
        }

        // This count is only read here, never updated. An equal count, e.g. a changed entry that
        // leaves the total the same, tracks nothing.
        val previousItemCount = service.value.getBasketItemCount().toDouble()

        //how did it change the basket
        if (previousItemCount > totalUnits) {
            //If the previous count was higher than our current count, a basket item was removed
            EventTracker.trackRemoveFromBasket(context)
        } else if (previousItemCount < totalUnits) {
            // Uses the first entry's product, which need not be the one just added. Any null in
            // the chain passes null arguments.
            val firstEntry = parsedBasket?.getEntries()?.firstOrNull()
            val product = firstEntry?.getProduct()
            //if previous was less than current, a basket item was added
            EventTracker.trackAddToBasket(context, product?.getBaseProductCode(), product?.getCode(), product?.getBaseName())
        }

        body.setBasketId(service.value.getBasketId())
        // toInt truncates, e.g. 2.5 becomes 2.
        body.setTotalUnitQty(totalUnits.toInt())

        de.greenrobot.event.EventBus.getDefault().post(body) // broadcasting with eventbus
    }

    /**
     * Order detail data object comes from the JS interface and is used for tracking order completion analytics
     * @param orderData String of order detail JSON object
     */
    @JavascriptInterface
    fun trackOrderDetail(orderData: String?) = runGuarded{
        var orderDetails: Map<String, Any>?
        if (orderData != null) {
            val mapper = OrderAnalyticsMapper(orderData)
            orderDetails = mapper.buildPurchaseData()
        } else {
            orderDetails = null
        }
        // A null payload and a mapper result that is null or empty are both reported as errors,
        // and no purchase is tracked.
        if (orderDetails == null || orderDetails.isEmpty()) {
            val callback = context.applicationContext as TargetApplicationInterface
            callback.onError(Exception("Empty order details: $orderData"))
        } else {
            timber.log.Timber.d(CheckoutActivity.TAG, "trackOrderDetail")
            EventTracker.trackPurchase(context, orderDetails)
        }
    }

    /**
     * Receives the product info json from the embedded web page and posts it on the event bus
     */
    @JavascriptInterface
    fun productInfo(productInfo: String?) = runGuarded{
        timber.log.Timber.d(" ProductInfo %s", productInfo)
        de.greenrobot.event.EventBus.getDefault().post(productInfo)
    }

}

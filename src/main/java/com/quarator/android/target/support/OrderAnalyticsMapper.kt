/*
 * Turns an order-details JSON string into the nested purchase map used for analytics. The string
 * is parsed with the Moshi instance that ShopUtils' Koin holds. Order-level values go under
 * "actionField" and one map per order entry goes under "products". Both keys are present even when
 * parsing yields nothing.
 */
package com.quarator.android.target.support

import com.quarator.android.target.domain.OrderDetails
import com.squareup.moshi.Moshi

class OrderAnalyticsMapper(private val orderDetailString: String) {

    fun buildPurchaseData(): Map<String, Any> {
        val map: HashMap<String, Any> = HashMap()
        val moshi: Moshi = ShopUtils.getKoin().get()
        // lenient() lets the adapter accept JSON that strict parsing would reject.
        val jsonAdapter = moshi.adapter<OrderDetails>(OrderDetails::class.java)!!.lenient()
        // fromJson returns null for a JSON null, and then every actionField value below is null.
        val orderDetails = jsonAdapter.fromJson(orderDetailString)
        val items: ArrayList<Any> = ArrayList()
        val actionData: HashMap<String, Any?> = HashMap()
        actionData["id"] = orderDetails?.ecommCode
        actionData["revenue"] = orderDetails?.ecommTotalValue
        actionData["affiliation"] = orderDetails?.ecommSite
        actionData["tax"] = orderDetails?.ecommTotalTax
        actionData["shipping"] = orderDetails?.ecommDeliveryValue
        actionData["coupon"] = orderDetails?.ecommVoucher
        actionData["delivery_mode"] = orderDetails?.ecommDeliveryMode
        // Values are stored as Any?, so null fields stay in the map as null entries instead of
        // being left out.
        map["actionField"] = actionData

        // With no entries, "products" still gets an empty list rather than being omitted.
        val purchases = orderDetails?.ecommEntries
        if (purchases != null) {
            for (purchase in purchases) {
                val itemsData: HashMap<String, Any?> = HashMap()
                itemsData["baseProductCode"] = purchase.baseProductCode
                itemsData["productCode"] = purchase.productCode
                itemsData["baseName"] = purchase.baseName
                itemsData["name"] = purchase.name
                itemsData["category"] = purchase.category
                itemsData["price"] = purchase.price
                itemsData["quantity"] = purchase.quantity

                // Not available from the order, sent empty
                itemsData["coupon"] = ""
                itemsData["brand"] = ""
                itemsData["variant"] = ""
                // Entries keep the order of ecommEntries, and duplicate entries each produce their
                // own item.
                items.add(itemsData)
            }
        }
        map["products"] = items
        return map
    }
}

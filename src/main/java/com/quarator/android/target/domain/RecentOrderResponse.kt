/*
 * Describes one recent order read from JSON by Moshi, whose generated adapter maps each quoted key
 * to the matching nullable property.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so a missing key or JSON null gives null rather than a parse
 * failure. customOrderStatus and outstandingAmount are typed Any?, so Moshi stores whatever
 * generic value appears: map, list, string, number or boolean.
 */
@JsonClass(generateAdapter = true)
data class RecentOrderResponse(
    @Json(name = "code") val code: String?,
    @Json(name = "consignments") val consignments: List<Consignment>?,
    @Json(name = "customOrderStatus") val customOrderStatus: Any?,
    @Json(name = "deliveryMode") val deliveryMode: String?,
    @Json(name = "guid") val guid: String?,
    @Json(name = "layBy") val layBy: Boolean?,
    @Json(name = "outstandingAmount") val outstandingAmount: Any?,
    @Json(name = "placed") val placed: Long?,
    @Json(name = "status") val status: String?,
    @Json(name = "uiDisplayStatus") val uiDisplayStatus: String?,
    @Json(name = "total") val total: Total?
)

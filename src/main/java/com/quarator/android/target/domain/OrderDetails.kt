/*
 * Holds one e-commerce order as Moshi reads it from or writes it to JSON, with each property tied
 * to the JSON key of the same name.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter at build time. Keys missing from the JSON take the defaults, empty
 * strings or 0.0. ecommEntries has no default and is the only property that can hold null.
 */
@JsonClass(generateAdapter = true)
data class OrderDetails(
    @Json(name = "ecommCode")
    val ecommCode: String = "",
    @Json(name = "ecommVoucher")
    val ecommVoucher: String = "",
    @Json(name = "ecommDeliveryCountry")
    val ecommDeliveryCountry: String = "",
    @Json(name = "ecommDeliveryMode")
    val ecommDeliveryMode: String = "",
    @Json(name = "ecommDeliveryPostCode")
    val ecommDeliveryPostCode: String = "",
    @Json(name = "ecommDeliveryTown")
    val ecommDeliveryTown: String = "",
    @Json(name = "ecommDeliveryValue")
    val ecommDeliveryValue: Double = 0.0,
    @Json(name = "ecommEntries")
    val ecommEntries: List<EcommEntry>?,
    @Json(name = "ecommSite")
    val ecommSite: String = "",
    @Json(name = "ecommTotalTax")
    val ecommTotalTax: Double = 0.0,
    @Json(name = "ecommTotalValue")
    val ecommTotalValue: Double = 0.0
)

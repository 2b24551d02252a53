/*
 * Models one consignment decoded from JSON by Moshi. Every property is nullable, so absent or null
 * keys decode to null. Properties typed Any? get Moshi's untyped forms (maps, lists, strings,
 * doubles, booleans), which callers must cast.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Consignment(
        @Json(name = "code")
        val code: String?,
        @Json(name = "deliveryPointOfService")
        val deliveryPointOfService: Any?,
        @Json(name = "entries")
        val entries: Any?,
        @Json(name = "isDigitalDelivery")
        val isDigitalDelivery: Boolean?,
        @Json(name = "pickedUpDate")
        val pickedUpDate: Any?,
        @Json(name = "readyForPickUpDate")
        val readyForPickUpDate: Any?,
        @Json(name = "shippingAddress")
        val shippingAddress: Any?,
        @Json(name = "status")
        val status: Status?,
        @Json(name = "statusDate")
        val statusDate: Any?,
        @Json(name = "statusDisplay")
        val statusDisplay: String?,
        @Json(name = "trackingCode")
        val trackingCode: Any?,
        @Json(name = "trackingDetails")
        val trackingDetails: List<TrackingDetail>?,
        @Json(name = "trackingID")
        val trackingID: Any?
)

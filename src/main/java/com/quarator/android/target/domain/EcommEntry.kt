/*
 * Describes one product line of a shopping record, read from JSON through a Moshi-generated
 * adapter.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * JSON lacking baseCode or code fails to parse, since they have no defaults; other absent fields
 * default to empty or zero.
 */
@JsonClass(generateAdapter = true)
data class EcommEntry(
    @Json(name = "category") val category: String = "",
    @Json(name = "baseCode") val baseProductCode: String,
    @Json(name = "code") val productCode: String,
    @Json(name = "name") val name: String = "",
    @Json(name = "baseName") val baseName: String = "",
    @Json(name = "price") val price: Double = 0.0,
    @Json(name = "quantity") val quantity: Int = 0
)

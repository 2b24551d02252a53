/*
 * Carries one product variant's listing fields, decoded from JSON through a Moshi adapter.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.JsonClass

/**
 * The adapter is generated at build time; normalSaleStartDate accepts any JSON value, including
 * null.
 */
@JsonClass(generateAdapter = true)
data class ProductVariantData(
    val assorted: Boolean,
    val colourVariantCode: String,
    val displayOnly: Boolean,
    val inStock: Boolean,
    val normalSaleStartDate: Any?,
    val productDisplayType: String,
    val thumbImageUrl: String,
    val url: String
)

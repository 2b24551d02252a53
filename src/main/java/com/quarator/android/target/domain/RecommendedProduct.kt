/*
 * Holds a product decoded by a Moshi-generated adapter with every field optional and defaulting to
 * null; rating() reports a missing rating as 0.0.
 */
package com.quarator.android.target.domain

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecommendedProduct(
    val imageUrl: String? = null,
    val name: String? = null,
    val productCode: String? = null,
    val price: String? = null,
    val url: String? = null,
    val brand: String? = null,
    val wasPrice: String? = null,
    val rating: Double? = null
) {
    fun rating(): Double {
        return rating ?: 0.0
    }
}

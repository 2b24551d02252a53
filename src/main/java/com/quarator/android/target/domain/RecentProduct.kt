/*
 * Holds a product decoded by a Moshi-generated adapter; its price, was-price and image all come
 * from the first colour variant, and isValid checks whether the product is usable.
 */
package com.quarator.android.target.domain

import com.quarator.android.target.support.Patterns
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RecentProduct(
    val baseProductCode: String,
    val colourVariants: List<ColourVariant>?,
    val name: String?,
    val url: String?
) {
    fun displayPrice(): String {
        return colourVariants?.firstOrNull()?.price ?: ""
    }

    fun displayWasPrice(): String? {
        return colourVariants?.firstOrNull()?.wasPrice
    }

    fun image(): String {
        return colourVariants?.firstOrNull()?.media?.firstOrNull()?.standard ?: ""
    }

    fun isValid(): Boolean {
        // A null url becomes an empty string for the pattern check, and an empty or missing price
        // also makes the product invalid.
        val secureUrl = this.url ?: ""
        return name != null && displayPrice() != "" && Patterns.matches(secureUrl, Patterns.URL_PATTERN)
    }
}

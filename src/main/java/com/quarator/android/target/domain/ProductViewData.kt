/*
 * Product fields for display cards; only productCode, category and url can be reassigned.
 * displayPriceDouble removes commas before taking the first number, so "$1,299.50" gives 1299.5,
 * and a price with no digits gives null.
 */
package com.quarator.android.target.domain

data class ProductViewData(
    val averageRating: Double? = null,
    val brand: String? = null,
    val baseProductCode: String? = null,
    var productCode: String? = null,
    var category: String? = null,
    val price: String? = null,
    val wasPrice: String? = null,
    val inStock: Boolean = false,
    val imageUrl: String? = null,
    val mobileImageUrl: String? = null,
    val name: String? = null,
    val relevance: Float = 0f,
    val totalInterest: Int = 0,
    var url: String? = null,
    val discount: Double? = null
) {
    val displayPrice: String? = price

    val displayWasPrice: String? = wasPrice

    /**
     * An empty price fails this check, while an empty name or URL passes.
     */
    val isValid: Boolean
        get() = name != null && !displayPrice.isNullOrEmpty() && url != null

    /**
     * The first amount in the display price, e.g. "$10.00 - $20.00" gives 10.0.
     */
    fun displayPriceDouble(): Double? =
        displayPrice?.let { Regex("[0-9]+(\\.[0-9]+)?").find(it.replace(",", ""))?.value?.toDouble() }
}

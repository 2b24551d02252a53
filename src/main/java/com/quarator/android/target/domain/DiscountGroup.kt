/*
 * Products under one category name; the product list can be reassigned and starts empty.
 */
package com.quarator.android.target.domain

data class DiscountGroup(
    val category: String,
    var products: List<ProductViewData> = emptyList()
)

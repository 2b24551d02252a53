/*
 * A base product code with an optional nested product holding a code and a name.
 */
package com.quarator.android.target.domain

data class ProductInfo(
    val baseProductCode: String? = null,
    val product: Product? = null
) {
    data class Product(
        val code: String? = null,
        val name: String? = null
    )
}

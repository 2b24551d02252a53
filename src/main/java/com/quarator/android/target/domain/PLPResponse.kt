/*
 * A product list reply; products is null when data or its list is absent.
 */
package com.quarator.android.target.domain

data class PLPResponse(
    val success: Boolean? = null,
    val data: Data? = null
) {
    fun products(): List<PLPProduct>? = data?.productList
}

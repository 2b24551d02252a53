/*
 * Stock of a scanned product, online and per store, with distance text and stock level for each
 * store.
 */
package com.quarator.android.target.domain.productscanner

data class StockDetails(
    val onlineStock: Boolean? = null,
    val name: String? = null,
    val price: String? = null,
    val stores: List<Store?>? = null
) {
    /**
     * A type separate from the domain Store, scoped to this class.
     */
    data class Store(
        val name: String? = null,
        val formattedDistance: String? = null,
        val stockLevel: String? = null,
        val storeNumber: Int? = null
    )
}

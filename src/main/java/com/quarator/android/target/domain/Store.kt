/*
 * A store with id, name and coordinates; phone and address are optional.
 */
package com.quarator.android.target.domain

data class Store(
    val storeId: String,
    val name: String,
    val lat: Double,
    val lng: Double,
    val phone: String? = null,
    val address: Address? = null
) {
    /**
     * Wraps this store in a StoreWithDetail whose detail starts null.
     */
    fun toStoreandDetail(): StoreWithDetail = StoreWithDetail(this)
}

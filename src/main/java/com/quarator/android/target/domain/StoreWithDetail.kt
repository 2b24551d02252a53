/*
 * Pairs a store with details that can be set later, and measures the store's distance from a given
 * location.
 */
package com.quarator.android.target.domain

import android.location.Location

class StoreWithDetail(val store: Store, var detail: StoreDetails? = null) {
    val storeName: String
        get() = store.name

    fun distanceFrom(location: Location): Float {
        // The provider name only labels this temporary Location; distanceTo returns the distance
        // in metres.
        val storeLocation = Location("STORES")
        storeLocation.latitude = store.lat
        storeLocation.longitude = store.lng
        return location.distanceTo(storeLocation)
    }
}

/*
 * Orders stores by straight-line distance from a fixed current location, so sorting with it puts
 * the nearest store first.
 */
package com.quarator.android.target.stores

import android.location.Location

import com.quarator.android.target.domain.Store

class DistanceComparator<T>(private val currentLocation: Location) : Comparator<T> {
    override fun compare(first: T, second: T): Int {

        // Each argument is cast to Store whatever T is, so a non-Store element throws
        // ClassCastException; a new Location is built for every comparison.
        val firstStore = first as Store
        val firstLocation = Location("STORES")
        firstLocation.latitude = firstStore.lat
        firstLocation.longitude = firstStore.lng
        val firstDistance = currentLocation.distanceTo(firstLocation)

        val secondStore = second as Store
        val secondLocation = Location("STORES")
        secondLocation.latitude = secondStore.lat
        secondLocation.longitude = secondStore.lng
        val secondDistance = currentLocation.distanceTo(secondLocation)

        // Float comparison gives ascending order, e.g. 120m before 900m.
        return firstDistance.compareTo(secondDistance)
    }
}

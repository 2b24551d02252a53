/*
 * Orders suburbs nearest first by comparing each one's distance to the tracker's last location;
 * every element is cast to Suburb.
 */
package com.quarator.android.target.adapters

import com.quarator.android.target.domain.Suburb
import com.quarator.android.target.location.LocationTracker

class DistanceComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues(
            (o1 as Suburb).distanceTo(LocationTracker.instance.lastLocation),
            (o2 as Suburb).distanceTo(LocationTracker.instance.lastLocation))
}

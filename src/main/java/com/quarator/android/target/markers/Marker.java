/*
 * Declares an empty marker interface, with no methods, for types to implement.
 */
package com.quarator.android.target.markers;

public interface Marker {
}

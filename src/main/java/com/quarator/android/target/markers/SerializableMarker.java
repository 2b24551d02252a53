/*
 * Declares a final empty class that is both Serializable and a Marker.
 */
package com.quarator.android.target.markers;

import java.io.Serializable;

public final class SerializableMarker implements Serializable, Marker {
}

// Stand-in for the maps SDK's LatLngBounds: the box between a south-west and a north-east corner.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Inverted latitudes: SDK throws, stub accepts.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}

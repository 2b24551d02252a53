// Stand-in for the maps SDK's CameraUpdateFactory. Zoom follows the Web Mercator tiling the maps
// SDK uses: at zoom z the world is 256 * 2^z density-independent pixels wide.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, clamp(zoom)));
    }

    /** The largest zoom at which the bounds fit in width x height pixels less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double lngSpan = east >= west ? east - west : east + 360 - west;
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double tile = 256 * Resources.getSystem().getDisplayMetrics().density;
        double zoomX = log2((width - 2.0 * padding) / (tile * lngSpan / 360));
        double zoomY = log2((height - 2.0 * padding) / (tile * (south - north)));
        LatLng center = new LatLng(latitude((north + south) / 2), west + lngSpan / 2);
        return new CameraUpdate(new CameraPosition(center, clamp((float) Math.min(zoomX, zoomY))));
    }

    /** Latitude as a fraction of the world's height, 0 at the top edge and 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}

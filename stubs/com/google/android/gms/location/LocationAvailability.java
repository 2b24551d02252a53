// Stand-in for the Play services location availability.
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    /** Whether locations can currently be had. */
    public boolean isLocationAvailable() {
        return available;
    }
}

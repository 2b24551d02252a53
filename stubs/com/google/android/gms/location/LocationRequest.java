// Stand-in for the Play services location request: how often, how accurate and how long updates are wanted.
package com.google.android.gms.location;

import android.os.SystemClock;

public class LocationRequest {
    /** Accuracy of GPS, with the network as well. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = 102;
    long intervalMs = 3600000L;
    long fastestIntervalMs = 600000L;
    /** Elapsed-realtime moment after which the request ends; none by default. */
    long expireAtElapsedMs = Long.MAX_VALUE;

    public LocationRequest() {
    }

    /** Ends the request this long from now. */
    public LocationRequest setExpirationDuration(long durationMs) {
        long now = SystemClock.elapsedRealtime();
        expireAtElapsedMs = durationMs > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + durationMs;
        return this;
    }

    /** The shortest time between two updates. */
    public LocationRequest setFastestInterval(long millis) {
        fastestIntervalMs = millis;
        return this;
    }

    /** The wanted time between two updates. */
    public LocationRequest setInterval(long millis) {
        intervalMs = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}

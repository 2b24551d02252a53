// Stand-in for the Play services fused location client: requests go to android.location.LocationManager
// (GPS and network for high accuracy, network otherwise); fixes come back as LocationResult, and a
// request with no enabled provider, one whose providers are all switched off, or one that expires
// gets LocationAvailability false.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, Registration> registrations = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns nothing in this stub, while the Play services client returns a Task that tells
     * whether the request was registered.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final Registration registration = new Registration(callback, new Handler(looper), request.fastestIntervalMs);
        registrations.put(callback, registration);

        List<String> providers = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        for (String provider : providers) {
            if (manager.getProvider(provider) == null) {
                continue;
            }
            Registration.ProviderListener listener = registration.new ProviderListener(provider);
            registration.listeners.add(listener);
            manager.requestLocationUpdates(provider, request.intervalMs, 0f, listener, looper);
        }
        if (!registration.anyProviderEnabled()) {
            registration.handler.post(new Runnable() {
                @Override
                public void run() {
                    registration.unavailable();
                }
            });
        }
        if (request.expireAtElapsedMs != Long.MAX_VALUE) {
            long delay = Math.max(0L, request.expireAtElapsedMs - SystemClock.elapsedRealtime());
            registration.handler.postDelayed(registration.expiry, delay);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        Registration registration = registrations.remove(callback);
        if (registration != null) {
            registration.stop();
        }
    }

    private final class Registration {
        final LocationCallback callback;
        final Handler handler;
        final long fastestIntervalMs;
        long lastDeliveredAtMs = Long.MIN_VALUE;
        final List<ProviderListener> listeners = new ArrayList<>();
        final Runnable expiry = new Runnable() {
            @Override
            public void run() {
                unavailable();
            }
        };
        boolean active = true;

        Registration(LocationCallback callback, Handler handler, long fastestIntervalMs) {
            this.callback = callback;
            this.handler = handler;
            this.fastestIntervalMs = fastestIntervalMs;
        }

        boolean anyProviderEnabled() {
            for (ProviderListener listener : listeners) {
                if (manager.isProviderEnabled(listener.provider)) {
                    return true;
                }
            }
            return false;
        }

        /** Ends the request and tells the callback that no location can be had. */
        void unavailable() {
            if (active) {
                removeLocationUpdates(callback);
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        }

        void stop() {
            active = false;
            handler.removeCallbacks(expiry);
            for (ProviderListener listener : listeners) {
                manager.removeUpdates(listener);
            }
        }

        final class ProviderListener implements LocationListener {
            final String provider;

            ProviderListener(String provider) {
                this.provider = provider;
            }

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                // A fix sooner than the fastest interval after the last one delivered is dropped.
                if (active && (lastDeliveredAtMs == Long.MIN_VALUE || now - lastDeliveredAtMs >= fastestIntervalMs)) {
                    lastDeliveredAtMs = now;
                    List<Location> locations = new ArrayList<>();
                    locations.add(location);
                    callback.onLocationResult(new LocationResult(locations));
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (!anyProviderEnabled()) {
                    unavailable();
                }
            }
        }
    }
}

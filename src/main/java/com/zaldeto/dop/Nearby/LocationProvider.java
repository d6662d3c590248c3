/*
 * Wraps the system location service for a single callback. connect posts the newest last-known fix
 * from the enabled providers, then subscribes this object to updates from each enabled provider
 * except the passive one. disconnect drops a post that has not run yet and unsubscribes.
 */
package com.zaldeto.dop.Nearby;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/*
 * The device's location from the LocationManager: the last known location at once, then updates.
 * Callbacks arrive on the main thread. Without the location permission it reports nothing.
 */
public class LocationProvider implements LocationListener {

    public interface LocationCallback {
        void handleNewLocation(Location location);
    }

    private static final String TAG = LocationProvider.class.getSimpleName();
    /**
     * Hints for the system: about one update per 10 seconds and per 10 metres moved.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationCallback callback;
    private final LocationManager locationManager;
    /**
     * The last fix is posted instead of delivered directly, so the callback runs after connect
     * returns, and disconnect can still cancel it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LocationProvider(Context context, LocationCallback callback) {
        this.callback = callback;
        // getSystemService can return null, and then connect and disconnect do nothing.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void connect() {
        if (locationManager == null) {
            return;
        }
        try {
            Location last = null;
            // Keeps the fix with the latest timestamp, so fixes at 100 ms and 250 ms leave the 250
            // ms one.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last != null) {
                final Location known = last;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.handleNewLocation(known);
                    }
                });
            }
            for (String provider : locationManager.getProviders(true)) {
                // The passive provider only passes on fixes requested elsewhere, so it is not
                // asked for updates.
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Passing the main looper sends onLocationChanged to the main thread,
                    // whichever thread called connect.
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // The permission check throws before any fix is posted or any update is requested, so
            // nothing gets reported.
            Log.d(TAG, "No location permission");
        }
    }

    /* Safe from any thread, before connect and more than once */
    public void disconnect() {
        mainHandler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.handleNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

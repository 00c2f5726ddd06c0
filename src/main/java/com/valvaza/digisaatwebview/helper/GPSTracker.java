/*
 * Looks up a location once, when the tracker is built. It tries the GPS provider, then the network
 * one. For each enabled provider it keeps the first non-null last known fix, or, if none has
 * turned up yet, asks that provider for a single update delivered on the main looper.
 * onLocationChanged stores that update, and callers then read canGetLocation and the coordinates.
 */
package com.valvaza.digisaatwebview.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

// Reads the last known fix, and asks for updates so that a later try finds one
@SuppressLint("MissingPermission")
public class GPSTracker implements LocationListener {

    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked first, so its last known fix wins over the network's when both have one.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Set as soon as any provider is enabled, even if no fix has been found yet.
                canGetLocation = true;
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
                if (location == null) {
                    // If GPS had no fix and the network provider had none either, both providers
                    // get a request, and whichever answers last sets the location.
                    locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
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

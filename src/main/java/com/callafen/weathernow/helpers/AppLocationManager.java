/*
 * Registers itself for location updates while it is being constructed and keeps the newest
 * location it hears, so the getters can later return a fresher fix than the first one. It stays
 * registered on the main looper until stopUsingGPS is called.
 */
package com.callafen.weathernow.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Gives the device's last known location from the GPS or the network provider. canGetLocation()
 * is true only with a location permission, a provider switched on and a known location.
 */
public class AppLocationManager implements LocationListener {
    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation = false;

    public AppLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean toestemming = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without either permission, or without the system service, it keeps no location and
        // canGetLocation stays false.
        if (!toestemming || locationManager == null) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // GPS is tried first; the network provider is asked only when GPS is off or has no
            // last known location, so updates may end up requested from both providers.
            if (location == null && locationManager.isProviderEnabled(provider)) {
                // At most one update every 60 s or 100 m, delivered on the main looper whatever
                // thread runs the constructor.
                locationManager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        canGetLocation = location != null;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Gives 0 when nothing is known, so callers check canGetLocation first, since 0,0 is also
        // a real place.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void stopUsingGPS() {
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location loc) {
        location = loc;
        // A fix arriving later makes canGetLocation true even when the constructor found none.
        canGetLocation = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}

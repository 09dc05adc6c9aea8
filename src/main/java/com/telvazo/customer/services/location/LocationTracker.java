package com.telvazo.customer.services.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.utils.ExceptionHandler;

/**
 * Follows the device location through the platform LocationManager and keeps the last fix in
 * SharedPreferenceManager (getUserDeviceLattitude/Longitude). Without location permission it
 * does nothing.
 */
public class LocationTracker implements LocationListener {

    private static LocationTracker instance;
    private final Context context;
    private final LocationManager locationManager;
    private boolean connected;

    private LocationTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts updates from every enabled provider; a second call while connected does nothing. */
    public synchronized void connectToLocation() {
        if (connected || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            boolean registered = false;
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 5000, 5, this, Looper.getMainLooper());
                registered = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
            }
            connected = registered;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public synchronized void stopLocationUpdates() {
        locationManager.removeUpdates(this);
        connected = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferenceManager.getInstance().updateUserDeviceLatLong(location.getLatitude(), location.getLongitude());
    }

    // Abstract before API 30.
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

package com.solnevel.siutungurahua.Util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;

/**
 * Location updates from the device's LocationManager. Each fix goes to the listener and is kept
 * for getLastLocation until stopLocationUpdates or onstop ends the updates.
 */
public class Gps {

    /**
     * Milliseconds between updates.
     */
    private static final long INTERVALO = 5 * 1000;

    private LocationManager locationManager;
    private LocationListener listener;
    private Location lastLocation;

    /**
     * Callbacks of the screen that uses the location.
     */
    public interface LocationListener {
        void onLocationChange(Location location);

        void onGpsDisableNewApi(Status status);

        void onGpsDisable();

        void onGooglePlayServicesDisable(int status);
    }

    private final android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            listener.onLocationChange(location);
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
    };

    public Gps(Context context, LocationListener listener) {
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Both providers are asked even when switched off, so a fix still arrives once the user
        // turns location on.
        String[] proveedores = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String proveedor : proveedores) {
            if (locationManager.getAllProviders().contains(proveedor)) {
                // The newest known fix is available before the first update.
                Location location = locationManager.getLastKnownLocation(proveedor);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
                locationManager.requestLocationUpdates(proveedor, INTERVALO, 0, locationListener, Looper.getMainLooper());
            }
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.onGpsDisable();
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }

    public void onstop() {
        stopLocationUpdates();
    }
}

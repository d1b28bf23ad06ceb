// Stand-in for the Google Play services class com.google.android.gms.location.LocationRequest.
package com.google.android.gms.location;

/**
 * The settings check of this stand-in only asks whether GPS is on, so the request's values are
 * accepted and not kept.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}

// Stand-in for the Google Play services class com.google.android.gms.location.LocationSettingsRequest.
package com.google.android.gms.location;

/**
 * Carries nothing: the stand-in's settings check only asks whether GPS is on.
 */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

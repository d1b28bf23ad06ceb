// Stand-in for the Google Play services class com.google.android.gms.maps.UiSettings.
package com.google.android.gms.maps;

/**
 * Keeps the flags the app sets; all start true, as on the real map.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    /**
     * Sets every gesture flag this stand-in keeps (scroll and zoom).
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    // Read by tests.
    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    // Read by tests.
    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    // Read by tests.
    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}

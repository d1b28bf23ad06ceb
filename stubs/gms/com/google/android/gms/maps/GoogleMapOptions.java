// Stand-in for the Google Play services class com.google.android.gms.maps.GoogleMapOptions.
package com.google.android.gms.maps;

/**
 * Only its type is used (a MapView constructor takes it); it carries no option here.
 */
public final class GoogleMapOptions {
}

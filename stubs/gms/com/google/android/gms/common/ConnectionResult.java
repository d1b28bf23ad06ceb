// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult.
package com.google.android.gms.common;

/**
 * Only its type is used: the stand-in client always connects, so no failure is ever reported.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}

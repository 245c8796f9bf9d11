/*
 * Plain stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil
 * (Google services aren't rebuilt): Play services are never available here, so callers take
 * their other paths.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}

/*
 * Plain stand-in for Google Play services' com.google.android.gms.location.LocationServices
 * (Google services aren't rebuilt): a client is never connected here, so there is no last
 * location.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }
    };

    private LocationServices() {
    }
}

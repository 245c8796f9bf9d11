/*
 * Plain stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi
 * (Google services aren't rebuilt).
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);
}

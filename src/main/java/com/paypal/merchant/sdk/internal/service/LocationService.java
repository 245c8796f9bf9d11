package com.paypal.merchant.sdk.internal.service;

import android.location.Location;

/**
 * Keeps the device's current location for the calls that send it.
 */
public interface LocationService {

    void startLocationService();

    void endLocationService();

    boolean isLocationProviderEnabled();

    Location getCurrentLocation();

    boolean isLocationFound();
}

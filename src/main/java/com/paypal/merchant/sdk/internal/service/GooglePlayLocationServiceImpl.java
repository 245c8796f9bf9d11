/*
 * Provides the device location through Google Play services' fused location provider, behind a
 * singleton created on first use. The private constructor builds one GoogleApiClient and registers
 * this object for its connection callbacks. startLocationService connects that client only when
 * Play services reports success. onConnected caches the last fused location, getCurrentLocation
 * refreshes that cache while connected and clears it otherwise, and suspension or failure also
 * clear it. A non-null location can therefore only appear after startLocationService has run and
 * the connection has completed.
 */
package com.paypal.merchant.sdk.internal.service;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * GooglePlayLocationServiceImpl is the implementation of the {@link LocationService} using the GooglePlay as the LocationProvider.
 * 
 */
@SuppressWarnings("MissingPermission")
public class GooglePlayLocationServiceImpl implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationService {

    private static final String LOG_TAG = GooglePlayLocationServiceImpl.class.getSimpleName();

    private static GooglePlayLocationServiceImpl sInstance;
    /**
     * Built once by the constructor and used by every instance method.
     */
    private static GoogleApiClient sLocationClient;
    /**
     * Cached fix: set on connect and on each connected getCurrentLocation call, and reset to null
     * when the client is not connected, is suspended, or fails to connect.
     */
    private static Location sCurrentLocation;

    private GooglePlayLocationServiceImpl() {

        // Registering this object for both callbacks sends a successful connection to onConnected
        // and a failed one to onConnectionFailed.
        sLocationClient = new GoogleApiClient.Builder(SDKCore.getContext())
                .addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
    }

    /**
     * The Lazy holder class is initialised on the first call, so the client is built at that
     * moment with SDKCore's context, which must already be available.
     */
    public static GooglePlayLocationServiceImpl getInstance() {
        return Lazy.INSTANCE;
    }

    @Override
    public void startLocationService() {

        Logging.d(LOG_TAG, "startLocationService IN");

        // No connection is attempted when Play services is unavailable; that check also logs the
        // error code.
        if (isLocationProviderEnabled()) {
            // Prevents a second connect while a connection is already open or pending.
            if (!sLocationClient.isConnected() && !sLocationClient.isConnecting()) {
                Logging.d(LOG_TAG, "startLocationService connecting to location client");
                sLocationClient.connect();
            }
        }
    }

    @Override
    public void endLocationService() {

        Logging.d(LOG_TAG, "endLocationService IN");

        // Only a connected client is disconnected; a client that is still connecting is left as it
        // is.
        if (sLocationClient.isConnected()) {
            Logging.d(LOG_TAG, "endLocationService disconnecting from location client");
            sLocationClient.disconnect();
        }
    }

    @Override
    public boolean isLocationProviderEnabled() {

        // Any result other than ConnectionResult.SUCCESS counts as the provider not being enabled.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SDKCore.getContext());

        boolean locationProviderEnabled;

        if (errorCode == ConnectionResult.SUCCESS) {

            Logging.d(LOG_TAG, "Google Play Location Service is available on this device.");

            locationProviderEnabled = true;

        } else {
            // Google Play services was not available for some reason
            Logging.e(LOG_TAG, "Google Play Location Service Unavailable. ErrorCode : " + errorCode);

            locationProviderEnabled = false;
        }

        return locationProviderEnabled;
    }

    @Override
    public Location getCurrentLocation() {

        if (sLocationClient.isConnected()) {

            // getLastLocation can return null even while connected, for example before any fix
            // exists; the cache then becomes null and nothing is logged.
            sCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(sLocationClient);

            if (sCurrentLocation != null) {
                Logging.d(LOG_TAG, "getCurrentLocation New Location information : "
                        + sCurrentLocation.getLatitude() + ", " + sCurrentLocation.getLongitude());
            }

        } else {
            Logging.e(LOG_TAG,
                    "getCurrentLocation locationClient not connected. Hence no location can be found");
            // Clearing the cache keeps isLocationFound false until the client connects again.
            sCurrentLocation = null;
        }

        return sCurrentLocation;
    }

    @Override
    public boolean isLocationFound() {

        // Reads the cache without refreshing it, so the result reflects the latest onConnected or
        // getCurrentLocation call.
        boolean isLocationFound = sLocationClient.isConnected() && sCurrentLocation != null;

        Logging.d(LOG_TAG, "is location found : " + isLocationFound);
        return isLocationFound;
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        Logging.d(LOG_TAG, "Location client successfully connected with the Play Services.");

        // Seeding the cache here lets isLocationFound become true before any getCurrentLocation
        // call.
        sCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(sLocationClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {

        Logging.e(LOG_TAG, "Location client was disconnected with the Play Services.");
        sCurrentLocation = null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Logging.e(LOG_TAG,
                "Location client failed to connect with the Play Services. Error code : "
                        + result.getErrorCode() + " , Has resolution ? : "
                        + result.hasResolution());
        sCurrentLocation = null;
    }

    /**
     * Holds the singleton, created on first use.
     */
    static class Lazy {
        /**
         * Class initialisation runs the private constructor once, and the JVM's class-init locking
         * makes this safe across threads.
         */
        private static final GooglePlayLocationServiceImpl INSTANCE = new GooglePlayLocationServiceImpl();

        private Lazy() {
        }
    }

}

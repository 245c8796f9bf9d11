/*
 * Tracks the device location with Android's LocationManager, using both the network and GPS
 * providers, behind a singleton created on first use. startLocationService registers this object
 * for provider-change broadcasts and, if either provider is enabled, for location updates. Each
 * broadcast calls startLocationService again, so updates begin once a provider is switched on.
 * onLocationChanged stores the latest fix and its time in static fields. getCurrentLocation
 * returns that fix while it is at most ten seconds old and otherwise falls back to the newer of
 * the providers' last known locations; endLocationService undoes both registrations, and flags
 * turn repeated start or end calls into no-ops.
 */
package com.paypal.merchant.sdk.internal.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.Calendar;

/**
 * LocationServiceImpl is the implementation of the {@link LocationService} using the GPS as the
 * LocationProvider.
 *
 */

public class LocationServiceImpl extends BroadcastReceiver implements LocationListener, LocationService {

    private static final String LOG_TAG = LocationServiceImpl.class.getSimpleName();

    /**
     * Minimum interval in milliseconds passed to requestLocationUpdates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000; // 1 seconds.
    /**
     * Minimum movement in metres passed to requestLocationUpdates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    /**
     * Freshness window in milliseconds; an older fix makes getCurrentLocation look up last known
     * locations.
     */
    private static final long MAX_TIME_LOCATION_UPDATE_VALID = 10000; // 10 seconds

    private static LocationService mInstance = null;

    /**
     * Static, so it outlives any single call; stays null until a fix arrives or a last known
     * location is found.
     */
    private static Location mLastKnownLocation = null;
    /**
     * Set by registerForLocationUpdates even when neither provider check passed and nothing was
     * requested.
     */
    private static boolean mRegisteredForUpdates = false;
    private static boolean mIsLocationReceiverRegistered = false;
    /**
     * Starting at -1 makes the first getCurrentLocation call see the fix as stale, because any
     * current time minus -1 exceeds 10000.
     */
    private static long mLastTimeLocationUpdated = -1;

    private LocationManager mLocationManager = null;

    private LocationServiceImpl() {
        mLocationManager = (LocationManager) SDKCore.getContext().getSystemService(
                Context.LOCATION_SERVICE);
    }

    public static LocationService getInstance() {
        return Lazy.INSTANCE;
    }

    private void enableLocationServiceReceiver() {

        Logging.d(LOG_TAG, "enableLocationServiceReceiver IN");
        // Guards against double registration, and disable checks the same flag because
        // unregisterReceiver throws for a receiver that is not registered.
        if (!mIsLocationReceiverRegistered) {
            Logging.d(LOG_TAG,
                    "enableLocationServiceReceiver: registering location service receiver.");
            IntentFilter filter = new IntentFilter();
            // This is the action of LocationManager.PROVIDERS_CHANGED_ACTION, broadcast when
            // location providers are switched on or off.
            filter.addAction("android.location.PROVIDERS_CHANGED");
            SDKCore.getContext().registerReceiver(this, filter);
            mIsLocationReceiverRegistered = true;
        }
    }

    private void disableLocationServiceReceiver() {

        Logging.d(LOG_TAG, "disableLocationServiceReceiver IN");
        if (mIsLocationReceiverRegistered) {
            Logging.d(LOG_TAG,
                    "disableLocationServiceReceiver: unregistering location service receiver.");
            SDKCore.getContext().unregisterReceiver(this);
            mIsLocationReceiverRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When updates are already registered, this call adds nothing, even for a provider that
        // was just switched on.
        startLocationService();
    }

    /**
     * Synchronised so that the flag check, the requests and the flag update happen as one step.
     */
    synchronized private void registerForLocationUpdates() {

        Logging.d(LOG_TAG, "registerForLocationUpdates IN");
        if ((mLocationManager != null) && (!mRegisteredForUpdates)) {
            Logging.d(LOG_TAG,
                    "registerForLocationUpdates registering with LocationManager for the Location Updates");
            // Each enabled provider is registered with the same listener, so onLocationChanged
            // receives fixes from both providers and the latest one wins.
            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                Logging.d(LOG_TAG,
                        "registerForLocationUpdates network provider is enabled. Hence registering for location updates with network provider");

                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logging.d(LOG_TAG,
                        "registerForLocationUpdates GPS provider is enabled. Hence registering for location updates with GPS provider");

                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            }
            // Set once requests were attempted, whichever providers were actually enabled.
            mRegisteredForUpdates = true;

        }

    }

    synchronized private void unregisterForLocationUpdates() {

        Logging.d(LOG_TAG, "unregisterForLocationUpdates");
        if ((mLocationManager != null) && (mRegisteredForUpdates)) {
            Logging.d(LOG_TAG,
                    "unregisterForLocationUpdates: unregistering with LocationManager for the Location Updates");
            // removeUpdates detaches this listener from every provider in a single call.
            mLocationManager.removeUpdates(LocationServiceImpl.this);
            mRegisteredForUpdates = false;
        }

    }

    /**
     * Returns the only non-null fix if just one exists. When both exist it returns GPS only if
     * strictly newer, so equal times (say 5000 and 5000) pick network; it returns null when
     * neither exists.
     */
    private Location getLastKnownLocation() {

        Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = mLocationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        Logging.d(LOG_TAG, "getLastKnownLocation: gpsLocation: " + gpsLocation
                + " networkLocation: " + networkLocation);

        Location lastKnownLocation = null;

        if ((gpsLocation == null) && (networkLocation != null)) {
            lastKnownLocation = networkLocation;
        } else if ((gpsLocation != null) && (networkLocation == null)) {
            lastKnownLocation = gpsLocation;
        } else if (((gpsLocation != null) && (networkLocation != null))
                && (gpsLocation.getTime() > networkLocation.getTime())) {
            lastKnownLocation = gpsLocation;
        } else if ((gpsLocation != null) && (networkLocation != null)) {
            lastKnownLocation = networkLocation;
        } else {
            Logging.e(LOG_TAG,
                    "getLastKnownLocation we don't have any location. returning null");
        }

        return lastKnownLocation;
    }

    @Override
    public void startLocationService() {

        Logging.d(LOG_TAG, "startLocationMonitoring");

        // Enable a broad cast receiver to listen the status of the GPS sensor provider
        enableLocationServiceReceiver();

        // Start listening for location updates.
        if (isLocationProviderEnabled()) {
            registerForLocationUpdates();
        }
    }

    @Override
    public void endLocationService() {

        Logging.d(LOG_TAG, "endLocationMonitoring");

        // Disable the broad cast receiver to listen the status of the GPS sensor provider
        disableLocationServiceReceiver();

        unregisterForLocationUpdates();
    }

    @Override
    public boolean isLocationProviderEnabled() {

        boolean retVal = (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

        Logging.d(LOG_TAG, "isLocationProviderEnabled: " + retVal);
        return retVal;
    }

    @Override
    public Location getCurrentLocation() {

        Logging.d(LOG_TAG, "getCurrentLocation returning the current location: "
                + mLastKnownLocation);

        // Example: last update at 100000 ms and now 112000 gives a difference of 12000, which
        // exceeds 10000, so the fallback runs. The fallback leaves mLastTimeLocationUpdated
        // unchanged, so later calls repeat the lookup until a new update arrives.
        if (((Calendar.getInstance().getTimeInMillis() - mLastTimeLocationUpdated) > MAX_TIME_LOCATION_UPDATE_VALID)
                || (mLastKnownLocation == null)) {
            Location lastKnownLocation = getLastKnownLocation();
            // A null lookup keeps the previously cached fix, even when it is stale.
            if (lastKnownLocation != null) {
                mLastKnownLocation = lastKnownLocation;
            }
        }

        return mLastKnownLocation;
    }

    @Override
    public boolean isLocationFound() {
        // Calls getCurrentLocation, so it can also refresh the cache as a side effect.
        return getCurrentLocation() != null;
    }

    @Override
    public void onLocationChanged(Location location) {

        Logging.d(LOG_TAG, "onLocationChanged. Updating the location: " + location);
        mLastKnownLocation = location;
        // Uses the same wall clock that getCurrentLocation compares against.
        mLastTimeLocationUpdated = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

        Logging.d(LOG_TAG, "onStatusChanged: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {

        Logging.d(LOG_TAG, "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {

        Logging.d(LOG_TAG, "onProviderDisabled: " + provider);
    }

    /**
     * Holds the singleton, created on first use.
     */
    static class Lazy {
        /**
         * Class initialisation runs the private constructor once, on first access.
         */
        private static final LocationService INSTANCE = new LocationServiceImpl();

        private Lazy() {
        }
    }

}

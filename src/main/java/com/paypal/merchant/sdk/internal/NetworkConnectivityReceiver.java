/*
 * Listens for connectivity broadcasts and mirrors them into SDKCore's network-available flag.
 * getInstance creates a single instance lazily and reuses it, so registering and unregistering can
 * use the same object.
 */
package com.paypal.merchant.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.paypal.merchant.sdk.internal.util.Logging;

public class NetworkConnectivityReceiver extends BroadcastReceiver {
    private static NetworkConnectivityReceiver sReceiver;
    private static final String LOG_TAG = NetworkConnectivityReceiver.class.getSimpleName();

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static NetworkConnectivityReceiver getInstance() {
        if (sReceiver == null) {
            sReceiver = new NetworkConnectivityReceiver();
        }

        return sReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        Logging.d(LOG_TAG, "onReceive." + action);

        // Other actions are logged and ignored. A null action would throw NullPointerException
        // here.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // A missing extra defaults to false, so a connectivity broadcast without it marks the
            // network as available.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            if (noConnectivity) {
                //we don't have any network conn
                SDKCore.setNetworkAvailable(false);
            } else {
                SDKCore.setNetworkAvailable(true);
            }
        }
    }
}

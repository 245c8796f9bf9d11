/*
 * Chooses an application ID from the SDK environment name, and a crash-reporting ID from the debug
 * flag.
 */
package com.paypal.here;

import com.paypal.merchant.sdkprivate.PayPalHereSDKPrivate;

public class ServerURLDB {
    private ServerURLDB() {

    }

    /**
     * Comparison ignores case; any other name gets the default ID, and a null name throws
     * NullPointerException.
     */
    public static String getApplicationID(final String envName) {
        String appID = "YOUR_DEFAULT_APP_ID";

        if (envName.equalsIgnoreCase(PayPalHereSDKPrivate.Live)) {
            appID = "YOUR_LIVE_APP_ID";
        } else if (envName.equalsIgnoreCase(PayPalHereSDKPrivate.Sandbox)) {
            appID = "YOUR_SANDBOX_APP_ID";
        }

        return appID;
    }

    public static String getCrittercismApplicationID() {
        return MyApp.isDebug() ? "YOUR_CRITTERCISM_DEBUG_APP_ID" : "YOUR_CRITTERCISM_RELEASE_APP_ID";
    }
}

/*
 * Plain stand-in for the Adjust SDK's com.adjust.sdk.AdjustConfig (ad attribution is a service
 * that isn't rebuilt): the settings are accepted and not used.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public AdjustConfig(Context context, String appToken, String environment) {
    }
}

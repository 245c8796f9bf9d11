package com.paypal.merchantcore.services.networking;

import com.paypal.networking.NetworkEnvironmentImpl;

/**
 * The application's network environment: the client, live flag and user agent that the app sets
 * at start-up.
 */
public class PPNetworkEnvironment extends NetworkEnvironmentImpl {
}

package com.paypal.merchantcore.services.networking;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.NetworkEnvironmentImpl;

import java.net.URI;

/**
 * The application's network environment. The client and user agent are set at start-up; whether
 * it is live and its host follow the server chosen in the SDK's server registry, so a later
 * change of server is seen by every request that reads this environment.
 */
public class PPNetworkEnvironment extends NetworkEnvironmentImpl {

    @Override
    public boolean isLive() {
        return AllServers.isLive();
    }

    @Override
    public URI getEnvironmentHost() {
        return URI.create(AllServers.getHereAPIBaseURI());
    }
}

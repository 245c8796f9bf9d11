/*
 * Describes a target environment: its network client, host URI, live flag and user agent.
 */
package com.paypal.networking;

import java.net.URI;

public interface NetworkEnvironment {
    ServiceInterface getNetworkClient();

    URI getEnvironmentHost();

    boolean isLive();

    String getUserAgent();
}

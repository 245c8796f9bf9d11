/*
 * Mutable holder behind NetworkEnvironment: each getter returns whatever the matching setter last
 * stored.
 */
package com.paypal.networking;

import java.net.URI;

public class NetworkEnvironmentImpl implements NetworkEnvironment {
    /**
     * Null until setNetworkClient is called; the host and user agent are likewise null until set.
     */
    private ServiceInterface _serviceInterface;
    private URI _environmentHost;
    /**
     * Defaults to false until setLive(true) is called, so requests such as WalletRequest treat the
     * environment as non-live.
     */
    private boolean _isLive;
    private String _userAgent;

    public ServiceInterface getNetworkClient() {
        return _serviceInterface;
    }

    public URI getEnvironmentHost() {
        return _environmentHost;
    }

    public boolean isLive() {
        return _isLive;
    }

    public String getUserAgent() {
        return _userAgent;
    }


    public void setNetworkClient(ServiceInterface serviceInterface) {
        this._serviceInterface = serviceInterface;
    }

    public void setEnvironmentHost(URI EnvironmentHost) {
        this._environmentHost = EnvironmentHost;
    }

    public void setLive(boolean live) {
        _isLive = live;
    }

    public void setUserAgent(String UserAgent) {
        this._userAgent = UserAgent;
    }
}

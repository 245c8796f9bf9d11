package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.networking.ServiceRequest;

/**
 * Update Info request class for HERE API.
 * 
 * 
 */
public class HereUpdateInfoRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereUpdateInfoRequest.class.getSimpleName();

    private MiuraMetaData mTerminalMetaData;
    private final String mEnvironment;

    /**
     * Instantiates a HereUpdateInfoRequest object.
     * 
     * @param tmd
     *            the value of MiuraMetaData
     */
    public HereUpdateInfoRequest(MiuraMetaData tmd) {
        // The stage is read once here, so a later change of the EMV config stage does not affect
        // this request.
        mEnvironment = SDKCore.getEMVConfigStage();
        mTerminalMetaData = tmd;
    }

    /**
     * Returns the HERE REST API URI corresponding to a given API.
     * 
     * @return String the URI for an API.
     */
    @Override
    public String getURI() {
        // mTerminalMetaData must be non-null. The query values are inserted without URL encoding,
        // and a null value appears as "null".
        String countryCode = MerchantUtil.getActiveMerchantCountryCode();
        String uri = String.format("/webapps/hereapi/merchant/v1/cardReaderDevice/%s/%s?country=%s&environment=%s&"
                        + "os=%s&mpi=%s", "miura", mTerminalMetaData.getModel(), countryCode, mEnvironment,
                mTerminalMetaData.getOSVersion(), mTerminalMetaData.getMPIVersion());
        uri = AllServers.getHereAPIBaseURI() + uri;

        return uri;
    }

    /**
     * Returns the HTTP request method for the API.
     * 
     * @return RequestMethod the HTTP request method for this API.
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        // Everything the server needs travels in the path and query, so there is no body.
        return ServiceRequest.RequestMethod.GET;
    }

    /**
     * Returns the entire HTTP request payload as a String.
     * 
     * @return null, as this GET request has no body.
     */
    @Override
    public String getPayloadAsString() {
        return null;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

}

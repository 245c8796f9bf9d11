/*
 * Builds the POST that sends a Miura reader's key material to HERE. The constructor keeps the keys
 * read from the terminal. getURI returns a fixed card-reader keys path under the HERE API base
 * URI. getPayloadAsString copies four tagged values from that transport into a JSON body.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the ServiceRequest implementation for registering an EMV device with HERE
 */
public class HereDeviceKeysRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereDeviceKeysRequest.class.getSimpleName();
    private final String mEnvironment;
    private EMVEncryptionKeysTransport mKeysFromTerminal;
    
    public HereDeviceKeysRequest(EMVEncryptionKeysTransport keysFromTerminal) {
        // The EMV configuration stage is read once, when the request is created, not when it is
        // sent.
        mEnvironment = SDKCore.getEMVConfigStage();
        mKeysFromTerminal = keysFromTerminal;
    }

    /**
     * Returns the URI of the HERE card reader device keys endpoint.
     */
    @Override
    public String getURI() {
        String path = String.format("/webapps/hereapi/merchant/v1/cardReaderDevice/MIURA/M000/keys");
        return AllServers.getHereAPIBaseURI() + path;
    }

    /**
     * Return the LOG_TAG used for logging this request
     */
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * POST verb
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    /**
     * Returns the terminal keys in a JSON format.
     */
    @Override
    public String getPayloadAsString() {
        // Unlike the capture and refund requests, this method never returns null. If a put throws,
        // the error is logged and the keys already added are still sent.
        JSONObject regRequest = new JSONObject();
        try {
            // JSONObject.put with a null value drops the key, so a tag with no content is left out
            // of the body rather than sent as null.
            regRequest.put("initialKSN", mKeysFromTerminal.getContentForTag("init_KSN"));
            regRequest.put("signedKeyLoadingCert", mKeysFromTerminal.getContentForTag("signedKeyLoadingCert"));
            regRequest.put("signedTerminalCert", mKeysFromTerminal.getContentForTag("signedTerminalCert"));
            regRequest.put("signedProductSigningCert", mKeysFromTerminal.getContentForTag("signedProductSigningCert"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while getPayloadAsString of HereDeviceKeysRequest. Exception: ", e);
        }
        return regRequest.toString();
    }
}

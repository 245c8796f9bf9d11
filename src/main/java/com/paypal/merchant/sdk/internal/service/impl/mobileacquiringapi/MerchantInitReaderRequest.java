/*
 * Builds the init-reader request from the key transport read off the EMV terminal. Four tagged
 * contents of that transport become top-level JSON fields beside the en_US request envelope: the
 * initial KSN and the signed key-loading, terminal and product-signing certificates. The URL comes
 * from AllServers under the MerchantInitReader key.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the EMV reader's keys and certificates to the server, which answers with the keys to load
 * into the reader.
 */
public class MerchantInitReaderRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantInitReaderRequest.class.getSimpleName();
    /**
     * Set once by the constructor and read each time the payload is built. It must not be null,
     * because a NullPointerException is not caught by the JSONException handler below.
     */
    private EMVEncryptionKeysTransport mKeysFromTerminal;

    public MerchantInitReaderRequest(EMVEncryptionKeysTransport keysFromTerminal) {
        mKeysFromTerminal = keysFromTerminal;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantInitReader");
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            // put removes a key whose value is null. A tag with no content is therefore left out
            // of the body instead of being sent empty.
            payload.put("initialKSN", mKeysFromTerminal.getContentForTag(EMVEncryptionKeysTransport.INIT_KSN_TAG));
            payload.put("signedKeyLoadingCert",
                    mKeysFromTerminal.getContentForTag(EMVEncryptionKeysTransport.KEY_LOADING_CERT_TAG));
            payload.put("signedTerminalCert",
                    mKeysFromTerminal.getContentForTag(EMVEncryptionKeysTransport.TERMINAL_CERT_TAG));
            payload.put("signedProductSigningCert",
                    mKeysFromTerminal.getContentForTag(EMVEncryptionKeysTransport.PROD_SIGN_CERT_TAG));
            payload.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantInitReaderRequest. Exception: ", e);
        }
        return payload.toString();
    }
}

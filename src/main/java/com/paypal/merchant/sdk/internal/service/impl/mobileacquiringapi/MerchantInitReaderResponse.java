/*
 * Keeps the server's answer as an EMVEncryptionKeysTransport built from the whole JSON body, and
 * getFinalEncryptionKeys returns it.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Holds the keys that the server returned for the EMV reader.
 */
public class MerchantInitReaderResponse extends AbstractJsonResponse {

    /**
     * Null unless onSuccess has run. onFailure leaves it as it was, so check the success flag
     * before using the keys.
     */
    private EMVEncryptionKeysTransport mNetworkKeys;

    @Override
    public void onSuccess(JSONObject json) {
        mNetworkKeys = new EMVEncryptionKeysTransport(json);
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public EMVEncryptionKeysTransport getFinalEncryptionKeys() {
        return mNetworkKeys;
    }
}

/*
 * Wraps a successful device-keys reply in an EMVEncryptionKeysTransport built from the whole JSON
 * body. getFinalEncryptionKeys returns null until onSuccess runs, and onFailure leaves any earlier
 * keys in place.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class HereDeviceKeysResponse extends AbstractHereJsonResponse {
    
    private EMVEncryptionKeysTransport mNetworkKeys;
    
    @Override
    public void onSuccess(JSONObject responseJSONObject) {
        mNetworkKeys = new EMVEncryptionKeysTransport(responseJSONObject);
        isSuccess = true;
    }
    
    @Override
    public void onFailure(ServiceNetworkResponse result) {
        isSuccess = false;
    }
    
    public EMVEncryptionKeysTransport getFinalEncryptionKeys() {
        return mNetworkKeys;
    }
}

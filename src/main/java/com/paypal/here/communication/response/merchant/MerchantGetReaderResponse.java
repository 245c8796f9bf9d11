/*
 * Reads the remainingFreeReaders integer from a successful reply and keeps it for
 * getRemainingFreeReaders, with isSuccess telling whether that read worked.
 */
package com.paypal.here.communication.response.merchant;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantGetReaderResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = "MerchantGetReaderResponse";

    /**
     * Stays 0 until a reply supplies a readable remainingFreeReaders value.
     */
    private int _remainingFreeReaders = 0;

    @Override
    public void onSuccess(JSONObject jsonObj) {
        try {
            // For example, {"remainingFreeReaders":2} stores 2. If the key is missing or cannot be
            // converted to an int, getInt throws JSONException before the assignment, so the count
            // keeps its prior value while the message is logged and isSuccess is cleared.
            _remainingFreeReaders = jsonObj.getInt("remainingFreeReaders");
            isSuccess = true;
        } catch (JSONException e) {
            Logging.e(LOG_TAG, e.getMessage());
            isSuccess = false;
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse res) {
        isSuccess = false;
    }

    public int getRemainingFreeReaders() {
        return _remainingFreeReaders;
    }
}

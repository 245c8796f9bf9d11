/*
 * Builds the JSON body for the MerchantRequestReader API. It holds a request envelope with en_US
 * as error language, the address ID and the reader type given to the constructor.
 */
package com.paypal.here.communication.requests.merchant;

import com.paypal.android.base.Logging;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantRequestReaderRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = "MerchantRequestReaderRequest";
    /**
     * Both values are sent as given; a null one is left out of the JSON, because org.json drops
     * null values.
     */
    private final String _addressId, _swiperType;

    public MerchantRequestReaderRequest(String addressId, String swiperType) {
        _addressId = addressId;
        _swiperType = swiperType;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantRequestReader");
    }

    @Override
    public String getPayloadAsString() {
        JSONObject postData = new JSONObject();
        JSONObject requestEnvelopeObject = new JSONObject();

        try {

            requestEnvelopeObject.put("errorLanguage", "en_US");
            postData.put("RequestEnvelope", requestEnvelopeObject);

            postData.put("addressId", _addressId);

            // The constructor's swiperType is sent under the key cardReaderType.
            postData.put("cardReaderType", _swiperType);

        } catch (JSONException jsonException) {

            // On a JSON error, only the message is logged and the fields added so far are still
            // sent.
            Logging.e(LOG_TAG, jsonException.getMessage());
        }

        return postData.toString();
    }
}

package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request class for the merchant set associated card reader API call of HERE API.
 * 
 */
public class HereMerchantSetReaderRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereMerchantSetReaderRequest.class.getSimpleName();
    private CardReaderInfo mCardReaderInfo;

    /**
     * Instantiates an HereMerchantSetReaderRequest object.
     * 
     * @param cardReaderInfo
     *            the value of mCardReaderInfo
     */
    public HereMerchantSetReaderRequest(CardReaderInfo cardReaderInfo) {
        mCardReaderInfo = cardReaderInfo;
    }

    /**
     * Returns the HERE REST API URI corresponding to a given API.
     * 
     * @return String the URI for an API.
     */
    @Override
    public String getURI() {
        String url = AllServers.getHereAPIBaseURI();
        return AllServers.Utils.transformUrlOAuth(url) + "/v1/devices/assets";
    }

    /**
     * Returns the HTTP request method for the API.
     * 
     * @return RequestMethod the HTTP request method for this API.
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    /**
     * Returns the entire HTTP request payload as a String.
     * 
     * @return the JSON payload; an empty object when no card reader info is set.
     */
    @Override
    public String getPayloadAsString() {
        // With no card reader info the body is "{}". "asset" is attached only after its four
        // fields are set, so a failure while filling it also leaves the body as "{}". A getter
        // returning null drops that key, since JSONObject.put removes a key when given null.
        JSONObject payload = new JSONObject();
        try {
            if (mCardReaderInfo != null) {
                JSONObject cardReaderInfo = new JSONObject();
                cardReaderInfo.put("status", mCardReaderInfo.getStatus());
                cardReaderInfo.put("serial", mCardReaderInfo.getSerial());
                cardReaderInfo.put("batch", mCardReaderInfo.getBatch());
                cardReaderInfo.put("family", mCardReaderInfo.getFamily());
                payload.put("asset", cardReaderInfo);
            }
        } catch (JSONException exp) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantSetReaderRequest. Exception: ", exp);
        }
        return payload.toString();
    }
}

/*
 * Builds the request body for the MerchantCancelCheckin call, carrying a location id and a request
 * envelope. The id is fixed at construction, and getPayloadAsString rebuilds the body on each
 * call.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * Request that cancels a merchant's checkin at the given location.
 **********************************************************************************************************************/
public class MerchantCheckoutRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantCheckoutRequest.class.getSimpleName();

    /**
     * Sent unchanged as "locationId"; nothing here validates it.
     */
    private String mLocationId;

    public MerchantCheckoutRequest(String locationId) {
        mLocationId = locationId;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantCancelCheckin");
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("errorLanguage", "en_US");

            payload.put("requestEnvelope", requestObj);
            // The envelope is put before locationId, so if this put fails the envelope is still in
            // the returned body.
            payload.put("locationId", mLocationId);
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while getting the payload as string. Exception: ", e);
        }
        // After a JSONException the keys already added are still serialized.
        return payload.toString();
    }

}

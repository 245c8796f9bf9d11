/*
 * Reads the location id from a successful merchant checkin response into a
 * CheckedInMerchantLocationImpl, which getCheckedInMerchant then exposes. A missing locationId
 * marks the call as failed and records a JSON-processing ServiceError. A network failure only
 * clears isSuccess.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * This class handles responses from merchant checkin.
 **********************************************************************************************************************/
public class MerchantCheckinResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = MerchantCheckinResponse.class.getSimpleName();

    /**
     * Null until onSuccess runs; getCheckedInMerchant returns it as is.
     */
    private CheckedInMerchantLocationImpl mCheckedInMerchant;

    /*******************************************************************************************************************
     * The service succeeded. Handler for merchant checkin.
     *
     * @param json The JSON object for the checked in merchant.
     ******************************************************************************************************************/
    @Override
    public void onSuccess(JSONObject json) {
        try {
            // The object is created before locationId is read, so after a parse failure
            // getCheckedInMerchant returns an object without a location id rather than null.
            mCheckedInMerchant = new CheckedInMerchantLocationImpl();
            mCheckedInMerchant.setLocationId(json.getString("locationId"));
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG, "Exception while parsing checked in merchants JSON response. Exception: ", e);
            // Uses the same 01020 code as InvoiceGetResponse; here the error is added after
            // logging.
            addError(new ServiceError("01020", "Error while processing JSON response.", ""));
        }
    }

    /*******************************************************************************************************************
     * Handler for the merchant checkin failure.
     *
     * @param netResponse The service's network response.
     ******************************************************************************************************************/
    @Override
    public void onFailure(ServiceNetworkResponse netResponse) {
        // Leaves any previously parsed location in place.
        isSuccess = false;
    }

    /*******************************************************************************************************************
     * Returns the checked-in merchant location.
     *
     * @return CheckedInMerchantLocation
     ******************************************************************************************************************/
    public CheckedInMerchantLocation getCheckedInMerchant () {
        return mCheckedInMerchant;
    }


}

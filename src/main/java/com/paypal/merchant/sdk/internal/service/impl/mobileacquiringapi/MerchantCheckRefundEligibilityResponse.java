package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/***********************************************************************************************************************
 * Response for a refund eligibility check; eligible when the returned status is "ELIGIBLE".
 **********************************************************************************************************************/
public class MerchantCheckRefundEligibilityResponse extends AbstractJsonResponse {
    /**
     * Starts false, so the invoice counts as ineligible until a successful response says
     * otherwise.
     */
    private Boolean isEligible = false;

    /**
     * Returns whether the invoice is eligible for a refund.
     *
     * @return {@link Boolean}
     */
    public Boolean getIsEligible() {
        return isEligible;
    }

    /*******************************************************************************************************************
     * Handler for the successful refund eligibility call.
     *
     * @param json The JSON object for the successful refund eligibility call.
     ******************************************************************************************************************/
    @Override
    public void onSuccess(JSONObject json) {
        // The match is exact and case-sensitive, and an absent status gives "". A call can succeed
        // while the invoice is still ineligible.
        isEligible = json.optString("status").equals("ELIGIBLE");
        isSuccess = true;
    }

    /*******************************************************************************************************************
     * Handler for the refund eligibility failure.
     *
     * @param netResponse The service's network response.
     ******************************************************************************************************************/
    @Override
    public void onFailure(ServiceNetworkResponse netResponse) {
        // Reset so that a failed call never reports eligibility.
        isSuccess = false;
        isEligible = false;
    }
}

/*
 * Wraps the result of a logo upload as a MerchantLogo holding "Success" or "Failure"; the content
 * of the reply is ignored.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.MerchantLogo;
import com.paypal.merchant.sdk.internal.MerchantLogoImpl;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

public class SetMerchantLogoResponse extends AbstractHereJsonResponse {

    private MerchantLogo mMerchantLogo;

    @Override
    public void onSuccess(JSONObject jsonResponse) {
        mMerchantLogo = new MerchantLogoImpl("Success");
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
        mMerchantLogo = new MerchantLogoImpl("Failure");
    }

    public MerchantLogo getMerchantLogo() {
        // Returns null until either callback has run.
        return mMerchantLogo;
    }

}

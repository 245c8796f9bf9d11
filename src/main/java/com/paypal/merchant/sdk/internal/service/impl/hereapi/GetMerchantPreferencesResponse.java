package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * Represents HERE userEditable preferences REST response.
 */
public class GetMerchantPreferencesResponse extends AbstractHereJsonResponse {
    
    private static final String LOG_TAG = GetMerchantPreferencesResponse.class.getSimpleName();
    
    private String mCCStatementName;
    private String mVATID;
    
    @Override
    public void onSuccess(JSONObject jsonObject) {
        isSuccess = true;
        // A missing "preferences" object still counts as success, and both fields then stay null.
        JSONObject preferences = jsonObject.optJSONObject("preferences");
        if (preferences != null) {
            // optString returns an empty string, not null, when a key is absent inside
            // "preferences".
            this.mCCStatementName = preferences.optString("ccStmtName");
            this.mVATID = preferences.optString("vatID");
        }
    }
    
    @Override
    public void onFailure(ServiceNetworkResponse responseCode) {
        isSuccess = false;
    }
    
    /**
     * this merchant preference
     * @return String the credit card  statement name
     */
    public String getCCStatementName() {
        return mCCStatementName;
    }
    
    /**
     * this merchant preference
     * @return String the merchant VATID
     */
    public String getVATID() {
        return mVATID;
    }
}

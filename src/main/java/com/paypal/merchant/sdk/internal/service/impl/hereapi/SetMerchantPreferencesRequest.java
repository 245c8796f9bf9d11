/*
 * Builds a PUT that updates the merchant profile preferences, sending the card statement name and
 * VAT id inside a "preferences" object.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMerchantPreferencesRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = SetMerchantPreferencesRequest.class.getSimpleName();
    private String mCCStatementName;
    private String mVatID;

    public SetMerchantPreferencesRequest(String ccStatementName, String vatID) {
        mCCStatementName = ccStatementName;
        mVatID = vatID;
    }

    @Override
    public String getURI() {
        // The format string has no placeholder, so the URL is the base URI followed by the fixed
        // path.
        return String.format(AllServers.getHereAPIBaseURI()
                + "/webapps/hereapi/merchant/v1/profile/preferences");
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.PUT;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject jsonObject = new JSONObject();
        String result = null;

        try {
            JSONObject merchantPreferenceJson = new JSONObject();
            // Each key is left out when its value is null or empty. A name "SHOP" with a null VAT
            // id gives {"preferences":{"ccStmtName":"SHOP"}}; with both empty the body is
            // {"preferences":{}}.
            if (!StringUtil.isEmpty(mCCStatementName)) {
                merchantPreferenceJson.put("ccStmtName",
                        mCCStatementName);
            }

            if (!StringUtil.isEmpty(mVatID)) {
                merchantPreferenceJson.put("vatID", mVatID);
            }

            jsonObject.put("preferences", merchantPreferenceJson);
            result = jsonObject.toString();
        } catch (JSONException e) {
            // result is still null here, so a JSON failure yields no body.
            Logging.e(LOG_TAG, "Exception while creating Json for setMerchantPreferencesRequest. Exception: ", e);
        }
        return result;
    }
}

/*
 * Parses a void reply into its id, amount, state and HATEOAS links. onSuccess reads the four
 * fields in order and marks success only after all of them parse; onFailure only clears the
 * success flag.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Amount;
import com.paypal.merchant.sdk.internal.domain.AmountImpl;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinks;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinksImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HereVoidResponse extends AbstractHereJsonResponse {
    private static final String LOG_TAG = HereVoidResponse.class.getSimpleName();

    private String mId;
    private Amount mAmount;
    private String mState;
    private List<HATEOASLinks> mHateoasLinks;

    @Override
    public void onSuccess(JSONObject jsonObject) {
        try {

            // getString and getJSONObject throw when a key is missing, which ends parsing at that
            // field.
            mId = jsonObject.getString("id");
            mAmount = AmountImpl.Converters
                    .fromJson(jsonObject.getJSONObject("amount"));
            mState = jsonObject.getString("state");
            mHateoasLinks = HATEOASLinksImpl.Converters.fromJson(jsonObject
                    .getJSONArray("links"));
            // Reached only after every field parses; on an exception the flag keeps its previous
            // value, and fields read before the failure keep their new values.
            isSuccess = true;

        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing Json. Exception: ", e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        // Fields set by an earlier onSuccess are left as they are.
        isSuccess = false;
    }

    public String getId() {
        return mId;
    }

    public Amount getAmount() {
        return mAmount;
    }

    public List<HATEOASLinks> getHateoasLinks() {
        return mHateoasLinks;
    }

    public String getState() {
        return mState;
    }
}

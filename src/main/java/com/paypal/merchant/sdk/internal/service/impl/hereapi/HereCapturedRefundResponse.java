/*
 * Holds the outcome of a captured-payment refund. onSuccess reads the refund id, amount, state and
 * HATEOAS links from the 2xx body, and onFailure marks the call failed. The getters return the
 * parsed values, which stay null until onSuccess has parsed them.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Amount;
import com.paypal.merchant.sdk.internal.domain.AmountImpl;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinks;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinksImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response class for HERE capturedRefund API.
 * <p/>
 * Non-synchronous refund response.
 */
public class HereCapturedRefundResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereCapturedRefundResponse.class.getSimpleName();

    private String mState;

    private String mId;

    private List<HATEOASLinks> mHateoasLinks;

    private Amount mAmount;

    @Override
    public void onSuccess(JSONObject responseJSONObject) {
        try {
            // getString, getJSONObject and getJSONArray throw when a key is missing, so any absent
            // field jumps to the catch. Fields read before that point keep their values.
            mId = responseJSONObject.getString("id");

            JSONObject amountJson = responseJSONObject.getJSONObject("amount");
            mAmount = AmountImpl.Converters.fromJson(amountJson);

            mState = responseJSONObject.getString("state");

            JSONArray linksJsonArray = responseJSONObject.getJSONArray("links");
            mHateoasLinks = HATEOASLinksImpl.Converters.fromJson(linksJsonArray);

            // This line is reached only when every field parsed, so isSuccess becomes true only
            // for a complete response. A parse failure is logged and leaves isSuccess unchanged.
            isSuccess = true;
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing the resposne. Exception: ", e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse responseCode) {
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

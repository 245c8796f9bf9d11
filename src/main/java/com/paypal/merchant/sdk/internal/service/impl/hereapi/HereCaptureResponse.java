package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.domain.Amount;
import com.paypal.merchant.sdk.internal.domain.AmountImpl;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinks;
import com.paypal.merchant.sdk.internal.domain.HATEOASLinksImpl;
import com.paypal.merchant.sdk.internal.service.impl.AbstractPlatformResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response from end point for Here capture payment.
 */
public class HereCaptureResponse extends AbstractPlatformResponse {

    private static final String LOG_TAG = HereCaptureResponse.class.getSimpleName();

    private String mState;

    private String mCaptureId;

    private List<HATEOASLinks> mHateoasLinks;

    private Amount mAmount;

    /**
     * Holds the server's "is_final_capture" value, not the value sent in the request.
     */
    private boolean mIsFinalCapture;

    /**
     * Parses the capture response into the class attributes.
     * 
     * @param responseJSONObject The JSON Object to parse the data from
     */
    @Override
    public void onSuccess(JSONObject responseJSONObject) {
        // Every key is required. The first missing or mistyped key throws, isSuccess is never set
        // to true, and fields parsed before it keep their values. For example, a body without
        // "links" keeps id, amount, final flag and state.
        try {
            mCaptureId = responseJSONObject.getString("id");

            JSONObject amountJson = responseJSONObject.getJSONObject("amount");
            mAmount = AmountImpl.Converters.fromJson(amountJson);

            mIsFinalCapture = responseJSONObject.getBoolean("is_final_capture");

            mState = responseJSONObject.getString("state");

            JSONArray linksJsonArray = responseJSONObject.getJSONArray("links");
            mHateoasLinks = HATEOASLinksImpl.Converters.fromJson(linksJsonArray);

            // Set only after every key has parsed, so callers should check isSuccess before
            // trusting the getters.
            isSuccess = true;

        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing the json. Exception: ", e);
        }
    }

    /**
     * Response for the Failure end point (when response code is NOT 2xx).
     * 
     * @param responseCode
     */
    @Override
    public void onFailure(ServiceNetworkResponse responseCode) {
        // Values from an earlier onSuccess are not cleared here.
        isSuccess = false;
    }

    /**
     * Get the id of the captured order
     * 
     * @return the captureId of the captured order
     */
    public String getCaptureId() {
        return mCaptureId;
    }

    /**
     * Get the amount of the captured order
     * 
     * @return the amount of the captured order
     */
    public Amount getAmount() {
        return mAmount;
    }

    /**
     * Get the hateoas links for the captured order.
     * 
     * @return the hateoasLinks of the captured order
     */
    public List<HATEOASLinks> getHateoasLinks() {
        return mHateoasLinks;
    }

    /**
     * Get the state of the captured order
     * 
     * @return the state of the captured order
     */
    public String getState() {
        return mState;
    }

    /**
     * Check if this is the final capture for the transaction
     * 
     * @return is final capture
     */
    public boolean isFinalCapture() {
        return mIsFinalCapture;
    }
}

package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response class to handle the take payment response from Here API.
 * 
 */
public class HereTakePaymentResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereTakePaymentResponse.class.getSimpleName();
    private String mTransactionId;
    private String mTransactionHandle;
    /**
     * These two start as "" so they are non-null without payerInfo. The other fields stay null
     * until a callback runs.
     */
    private String mCustomerId = "";
    private String mReceiptPreferenceToken = "";
    private String mAuthCode;
    private String mRespCode;

    @Override
    public void onSuccess(JSONObject successPayload) {
        // optString turns each missing field into "".
        mTransactionId = successPayload.optString("transactionNumber");
        mTransactionHandle = successPayload.optString("transactionHandle");
        mAuthCode = successPayload.optString("authCode");
        mRespCode = successPayload.optString("responseCode");

        JSONObject payerInfo = successPayload.optJSONObject("payerInfo");
        if (payerInfo != null) {
            mCustomerId = payerInfo.optString("customerId");
            mReceiptPreferenceToken = payerInfo.optString("receiptPreferenceToken");
        }

        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        // The failure body is parsed for the same transaction fields, so a declined payment still
        // exposes its number and codes. The handle key here is "txnHandle", not
        // "transactionHandle".
        isSuccess = false;
        try {
            // Bytes are decoded with the platform default charset. A non-JSON body is only logged,
            // and the fields stay as they were.
            JSONObject errorResponse = new JSONObject(new String(response.data));
            mTransactionId = errorResponse.optString("transactionNumber");
            mTransactionHandle = errorResponse.optString("txnHandle");
            mAuthCode = errorResponse.optString("authCode");
            mRespCode = errorResponse.optString("responseCode");
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception while parsing the error response. Exception: ", e);
        }
    }

    /**
     * Get the transaction id
     * 
     * @return String transaction id value
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Get the transaction handle
     * 
     * @return the transaction handle value
     */
    public String getTransactionHandle() {
        return mTransactionHandle;
    }

    /**
     * Get the authentication code
     * 
     * @return the authentication code value
     */
    public String getAuthCode() {
        return mAuthCode;
    }

    /**
     * Get the response code
     * 
     * @return the response code value
     */
    public String getResponseCode() {
        return mRespCode;
    }

    /**
     * Get the customer id
     * 
     * @return the customer id value
     */
    public String getCustomerId() {
        return mCustomerId;
    }

    /**
     * Get the receipt preference token
     * 
     * @return the receipt preference token value
     */
    public String getReceiptPreferenceToken() {
        return mReceiptPreferenceToken;
    }
}

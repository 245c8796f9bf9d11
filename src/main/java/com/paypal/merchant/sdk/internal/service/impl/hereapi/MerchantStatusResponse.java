/*
 * Parses the merchant status reply into a MerchantStatus. The status string is always read. Only a
 * status equal to "Ready" (ignoring case) also brings in payment types, card charge limits, the
 * signature threshold and a capture tolerance. The tolerance comes from cardSettings when given
 * there; otherwise the SDK feature map supplies it, looked up by the merchant category code.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantStatusResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = MerchantStatusResponse.class.getSimpleName();
    private MerchantStatus mMerchantStatus;

    @Override
    public void onSuccess(JSONObject jsonResponse) {
        try {
            // Created before parsing starts, so after a JSONException getMerchantStatus returns a
            // partly filled object.
            mMerchantStatus = new MerchantStatus();
            mMerchantStatus.setStatus(jsonResponse.getString("status"));
            String categoryCode;
            // Compared with the enum name ignoring case, so "READY" and "ready" both match; any
            // other status skips straight to success.
            if (mMerchantStatus.getStatus().equalsIgnoreCase(MerchantStatus.Status.Ready.name())) {
                List<String> paymentTypes = new ArrayList<String>();
                JSONArray paymentTypesArray = jsonResponse.getJSONArray("paymentTypes");
                // Copies every index from 0 to length-1; an empty array yields an empty list,
                // while a missing "paymentTypes" key throws JSONException.
                for (int index = 0; index <= paymentTypesArray.length() - 1; index++) {
                    paymentTypes.add(paymentTypesArray.getString(index));
                }
                mMerchantStatus.setPaymentTypes(paymentTypes);
                String minAllowedCardCharge;
                String maxAllowedCardCharge;
                String signatureRequiredAmount;
                // Starts empty so that the feature map fallback below also runs when
                // "cardSettings" is absent.
                String tolerance = "";
                JSONObject cardSettings = jsonResponse.optJSONObject("cardSettings");
                if (cardSettings != null) {
                    minAllowedCardCharge = cardSettings.optString("minimum");
                    maxAllowedCardCharge = cardSettings.optString("maximum");
                    signatureRequiredAmount = cardSettings
                            .optString("signatureRequiredAbove");
                    tolerance = cardSettings
                            .optString("captureThresholdPercentage");
                    // optString yields "" for missing keys
                    if (StringUtil.isNotEmpty(minAllowedCardCharge)) {
                        // new BigDecimal throws NumberFormatException for non-numeric text, and
                        // the catch below handles only JSONException; "1.00" becomes 1.00.
                        mMerchantStatus
                                .setMinCardChargeAllowed(new BigDecimal(
                                        minAllowedCardCharge));
                    }
                    if (StringUtil.isNotEmpty(maxAllowedCardCharge)) {
                        mMerchantStatus
                                .setMaxCardChargeAllowed(new BigDecimal(
                                        maxAllowedCardCharge));
                    }
                    if (StringUtil.isNotEmpty(signatureRequiredAmount)) {
                        mMerchantStatus
                                .setSignatureRequiredAmount(new BigDecimal(
                                        signatureRequiredAmount));
                    }
                }
                // optString yields "" when the code is missing, and that value is still passed to
                // the lookup.
                categoryCode = jsonResponse.optString("categoryCode");
                // Example: captureThresholdPercentage "15" is used as is; when the key is missing,
                // the percentage comes from the category code lookup instead.
                if (StringUtil.isEmpty(tolerance)) {
                    tolerance = SDKFeatureMap.getInstance()
                            .getCaptureToleranceByMccCode(categoryCode);
                }
                // The tolerance must be a numeric string at this point; null or "" from the lookup
                // makes the BigDecimal constructor throw.
                mMerchantStatus.setCaptureTolerancePercentage(new BigDecimal(
                        tolerance));

            }
            // Also reached for statuses other than Ready, so success doesn't mean that card
            // settings were read.
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            Logging.e(LOG_TAG,
                    "Exception while parsing merchant status JSON response. Excetion: ",
                    e);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    public MerchantStatus getMerchantStatus() {
        return mMerchantStatus;
    }

}

/*
 * Builds the request body for the MerchantCheckRefundEligibility call. The constructor stores an
 * invoice id, card data held in a CardDataForRefund, signature and PIN flags, a terminal id and a
 * data source type. getPayloadAsString combines these into a secureData object with card-reader
 * details and the current time, placed alongside the invoice id and the request envelope. The card
 * data holder is filled through its setters before being passed in, and its fields are read
 * directly here.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * Request that checks whether an invoice is eligible for a refund with the given card data.
 **********************************************************************************************************************/
public class MerchantCheckRefundEligibilityRequest extends AbstractJsonRequest {
    private static final String LOG_TAG = MerchantCheckRefundEligibilityRequest.class.getSimpleName();
    private String mInvoiceId;
    /**
     * Must be non-null, because getPayloadAsString reads its fields without a null check.
     */
    private CardDataForRefund mCardDataForRefund;
    private Boolean mSignatureRequired;
    private Boolean mPinPresent;
    private String mTerminalId;
    /**
     * The letter Z formats the zone offset as a sign and four digits, for example +0100, which the
     * payload code then splits.
     */
    private final static String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Must be non-null; its getName value is sent as the secureData type.
     */
    private SecureCreditCard.DataSourceType mDataSourceType;

    /********************************************************************************************************************
     * Card data sent with the refund eligibility check: either EMV data or track data.
     *******************************************************************************************************************/
    public static class CardDataForRefund {
        /**
         * Package-private fields read directly by getPayloadAsString; a field left null is omitted
         * from the payload.
         */
        String emv = null;
        String track1 = null;
        String track2 = null;

        public void setEmv(String emv) {
            this.emv = emv;
        }

        public void setTrack1(String track1) {
            this.track1 = track1;
        }

        public void setTrack2(String track2) {
            this.track2 = track2;
        }
    }

    /*******************************************************************************************************************
     * Creates a Mobile-Acquiring-specific request for MerchantCheckRefundEligibility.
     *
     * @param invoiceId The invoice to be refunded.
     * @param refundData The tag data for the refund.
     ******************************************************************************************************************/
    public MerchantCheckRefundEligibilityRequest(String invoiceId,
                                                 CardDataForRefund refundData,
                                                 Boolean signatureRequired,
                                                 Boolean pinPresent,
                                                 String terminalId,
                                                 SecureCreditCard.DataSourceType dataSourceType) {

        mInvoiceId = invoiceId;
        mCardDataForRefund = refundData;
        mSignatureRequired = signatureRequired;
        mPinPresent = pinPresent;
        mTerminalId = terminalId;
        mDataSourceType = dataSourceType;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantCheckRefundEligibility");
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /*******************************************************************************************************************
     * {@inheritDoc}
     ******************************************************************************************************************/
    @Override
    public String getPayloadAsString() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("invoiceId", mInvoiceId);

            JSONObject cardReader = new JSONObject();

            // The terminal id is sent as the card reader's serial, alongside a fixed family string
            // and an empty batch.
            cardReader.put("serial", mTerminalId);
            cardReader.put("family", "Miura");
            cardReader.put("batch", "");

            JSONObject secureData = new JSONObject();

            // EMV data takes precedence: when emv is set, track1 and track2 are not sent even if
            // present. When all three are null, secureData carries no card data, only the fields
            // that follow.
            if (mCardDataForRefund.emv != null) {
                secureData.put("emv", mCardDataForRefund.emv);
            } else {
                if (mCardDataForRefund.track1 != null) {
                    secureData.put("track1", mCardDataForRefund.track1);
                }
                if (mCardDataForRefund.track2 != null) {
                    secureData.put("track2", mCardDataForRefund.track2);
                }
            }

            secureData.put("type", mDataSourceType.getName());
            // The signature flag is sent under the key signaturePresent.
            secureData.put("signaturePresent", mSignatureRequired);
            secureData.put("pinPresent", mPinPresent);

            // The card reader object is nested inside secureData, not at the top level of the
            // payload.
            secureData.put("cardReader", cardReader);

            // Insert a colon into the zone offset, e.g. +0100 becomes +01:00
            String timeStamp = new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
            // timeStamp.length() - 2 is the index of the offset's two minute digits, so the first
            // substring ends with the offset hours and the second holds only the minutes. The time
            // uses the default time zone, since the formatter sets none, and a fresh formatter per
            // call means no instance is shared between threads.
            String requestDateTime = new StringBuilder(timeStamp.substring(0, timeStamp.length() - 2))
                                                            .append(":")
                                                            .append(timeStamp.substring(timeStamp.length() - 2))
                                            .toString();
            // datetime records when the payload was built, not when the request was constructed,
            // so two calls to getPayloadAsString can send different times.
            secureData.put("datetime", requestDateTime);

            payload.put("secureData", secureData);

            JSONObject requestEnvelope = new JSONObject().put("errorLanguage", "en_US");
            payload.put("requestEnvelope", requestEnvelope);
        } catch (JSONException e) {
            // On a JSONException the keys added before the failure are still returned.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantCheckRefundEligibilityRequest. " +
                    "Exception: ", e);
        }

        return payload.toString();
    }
}

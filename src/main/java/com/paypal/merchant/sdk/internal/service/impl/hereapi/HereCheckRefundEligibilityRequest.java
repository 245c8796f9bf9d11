package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.CreditCardInternals;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.ServiceRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a server request to check eligibility of a refund of a credit card.
 */
public class HereCheckRefundEligibilityRequest extends AbstractHereJsonRequest {

    /**
     * 'Z' prints the zone as a numeric offset such as -0800, with no colon.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String LOG_TAG = HereCheckRefundEligibilityRequest.class.getSimpleName();

    private String mInvoiceId;
    private String mTransactionId;
    private SecureCreditCard mCreditCard;

    /**
     * Creates a new request using the provided arguments to describe the request.
     * @param transactionId The transaction ID
     * @param invoiceId The invoice ID
     * @param creditCard The credit card information
     */
    public HereCheckRefundEligibilityRequest(String transactionId, String invoiceId, SecureCreditCard creditCard) {
        this.mInvoiceId = invoiceId;
        this.mTransactionId = transactionId;
        this.mCreditCard = creditCard;
    }
    
    /**
     * Returns the string of the URI used to make the request.  The format of the URI will depend upon
     * the server's requirement and the URI of the particular server.
     * <p>NOTE (for all server request):  make sure the URL is correct for the particular environment
     * (Build.LIVE, Build.SANDBOX, Build.STAGE).</p>
     * 
     * @return String The URI that should direct to the server API
     */
    @Override
    public String getURI() {
        // No OAuth transform is applied here, and the transaction id goes into the validateCard
        // path.
        return AllServers.getHereAPIBaseURI() + String.format("/webapps/hereapi/merchant/v1/pay/%s/validateCard", mTransactionId);
    }

    /**
     * A simple, tag-able name used for grouping all of the {@link ServiceRequest}s together among the many others
     * sent out during a SDK's lifetime.  This is used render-able logs, tracking, errors, etc.
     * 
     * @return A {@link String} value that has a name that is short, unique to this type of request,
     *          and feasibly human readable
     */
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * Returns the HTTP request verb desired to be used with this request.
     * 
     * @return A request method such as a GET, POST, etc
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    /**
     * Returns the actual content of the request.  This can be null for a GET, while a PUT/POST will presumably
     * have some content.
     * 
     * @return String that represents a JSON, NVP, XML, etc format of data to post to the server
     */
    @Override
    public String getPayloadAsString() {
        JSONObject params = new JSONObject();
        try {
            params.put("invoiceId", mInvoiceId);

            JSONObject card = new JSONObject();
            // When data is null or the card is not encrypted, "card" is sent as an empty object.
            JSONObject data = mCreditCard.getSecureData();

            // Encrypted data with a non-empty "emv" value is treated as a chip or contactless
            // read. Any other encrypted data falls to the mag stripe branch.
            if (mCreditCard.getEncryptionMode() == SecureCreditCard.EncryptionMode.Encrypted && data != null) {
                String emvTlv = data.optString("emv");

                if (StringUtil.isNotEmpty(emvTlv)) {
                    JSONObject reader = new JSONObject();

                    // getString throws if "serial" is missing, which aborts the whole payload and
                    // makes the method return null.
                    reader.put("readerSerialNumber", data.getString("serial"));
                    reader.put("vendor", "Miura");

                    card.put("reader", reader);

                    // Any data source other than the two contactless types is reported as "chip".
                    SecureCreditCard.DataSourceType inputType = mCreditCard.getDataSourceType();
                    String cardInputType = "chip";
                    if (inputType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD)) {
                        cardInputType = "CONTACTLESS_MSD";
                    } else if (inputType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP)) {
                        cardInputType = "CONTACTLESS_CHIP";
                    }
                    card.put("inputType", cardInputType);
                    card.put("emvData", emvTlv);
                    // Absent flags default to false.
                    card.put("signatureRequired", data.optBoolean("signaturePresent", false));
                    card.put("pinPresent", data.optBoolean("pinPresent", false));
                } else {
                    // Mag stripe
                    card.put("inputType", "swipe");

                    // isNull is true for both a missing key and JSON null, so only tracks that are
                    // present are copied.
                    if (!data.isNull("track1")) {
                        card.put("track1", data.get("track1"));
                    }

                    if (!data.isNull("track2")) {
                        card.put("track2", data.get("track2"));
                    }

                    if (!data.isNull("track3")) {
                        card.put("track3", data.get("track3"));
                    }

                    if (!data.isNull("mp")) {
                        card.put("magnePrintData", data.get("mp"));
                    }

                    if (!data.isNull("mpstatus")) {
                        card.put("magnePrintStatus", data.get("mpstatus"));
                    }

                    // The reader object is always attached, even when none of its keys are
                    // present.
                    JSONObject reader = new JSONObject();
                    if (!data.isNull(CreditCardInternals.KSN_TAG)) {
                        reader.put("keySerialNumber", data.get(CreditCardInternals.KSN_TAG));
                    }

                    if (!data.isNull("serial")) {
                        reader.put("readerSerialNumber", data.get("serial"));
                    }

                    if (!data.isNull("type")) {
                        reader.put("vendor", data.get("type"));
                    }

                    card.put("reader", reader);
                }
            }

            params.put("card", card);

            // Created on each call, because SimpleDateFormat instances must not be shared across
            // threads. The time is the device's current local time.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
            params.put("dateTime", sdf.format(new Date()));

            return params.toString();
        } catch (JSONException e) {
            // Any JSONException yields null rather than a partial payload.
            Logging.e(LOG_TAG, "Exception while creating payload for refund request. Exception: ", e);
        }
        return null;
    }
}

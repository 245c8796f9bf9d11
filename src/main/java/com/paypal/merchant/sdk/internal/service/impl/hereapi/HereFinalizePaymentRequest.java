package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a server request made to Here finalize payment with signature, PIN, TLV EMV data etc.
 */
public class HereFinalizePaymentRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereFinalizePaymentRequest.class.getSimpleName();

    private String mTxnIdentifier;
    private String mInvoiceId;
    private String mRespCode;
    private String mSignature;
    private String mAction;
    private String mEmv;

    /**
     * Creates a new request using the provided arguments to describe the request.
     * 
     * @param invoiceId The invoice identifier.
     * @param txnIdentifier The transaction identifier.
     * @param action The action for the request.
     * @param responseCode Type transaction status.
     * @param signature Signature of the card owner.
     */
    public HereFinalizePaymentRequest(String invoiceId, String txnIdentifier, String action, String responseCode, String signature) {
        this.mTxnIdentifier = txnIdentifier;
        this.mInvoiceId = invoiceId;
        this.mRespCode = responseCode;
        this.mSignature = signature;
        this.mAction = action;        
    }
    
    /**
     * Creates a new request using the provided arguments to describe the request.
     * @param invoiceId The invoice identifier.
     * @param txnIdentifier The transaction identifier.
     * @param action The action for the request.
     * @param responseCode Type transaction status.
     * @param signature Signature of the card owner.
     * @param emv EMV data provided by the payment device (i.e. Miura card reader).
     */
    public HereFinalizePaymentRequest(String invoiceId, String txnIdentifier, String action, String responseCode, String signature, String emv) {
        this.mTxnIdentifier = txnIdentifier;
        this.mInvoiceId = invoiceId;
        this.mRespCode = responseCode;
        this.mSignature = signature;
        this.mEmv = emv;
        this.mAction = action;
    }

    /**
     * Returns the string of the URI used to make the request. The format of the URI will depend upon the server's requirement and the URI of the particular
     * server.
     * <p>
     * NOTE (for all server request): make sure the URL is correct for the particular environment (Build.LIVE, Build.SANDBOX, Build.STAGE).
     * </p>
     * 
     * @return String The URI that should direct to the server API
     */
    @Override
    public String getURI() {
        String mURI = "";

        // With the mock server the base URI is replaced, and the payload also sends a placeholder
        // signature.
        if (SDKCore.isMockServerBeingUsed()) {
            mURI = "https://sdk-mock-server.example/server";
            
        } else {
            mURI = AllServers.getHereAPIBaseURI();
        }

        // "Void" is matched case-insensitively, and a null action selects the plain payment path.
        if (mAction != null && mAction.equalsIgnoreCase("Void")) {
            return String.format(mURI + "/webapps/hereapi/merchant/v1/payment/%s/void", mTxnIdentifier);
        }

        return String.format(mURI + "/webapps/hereapi/merchant/v1/payment/%s", mTxnIdentifier);
    }


    /**
     * A simple, tag-able name used for grouping all of the {@link ServiceRequest}s together among the many others sent out during a SDK's lifetime. This is
     * used render-able logs, tracking, errors, etc.
     * 
     * @return A {@link String} value that has a name that is short, unique to this type of request, and feasibly human readable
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
        // If this is a void request, then we must use POST not PUT.

        if (mAction != null && mAction.equalsIgnoreCase("Void")) {
            // Tests the same action as getURI, so the /void path always goes out as POST and the
            // plain path as PUT.
            return ServiceRequest.RequestMethod.POST;
        }

        return ServiceRequest.RequestMethod.PUT;
    }

    /**
     * Returns the actual content of the request. This can be null for a GET, while a PUT/POST will presumably have some content.
     * 
     * @return String that represents a JSON, NVP, XML, etc format of data to post to the server
     */
    @Override
    public String getPayloadAsString() {
        JSONObject regRequest = new JSONObject();

        try {
            regRequest.put("invoiceId", mInvoiceId);

            // responseCode is sent with EMV data, or for a void without EMV data. A non-void
            // request without EMV data never sends it, even when it is set.
            if (StringUtil.isNotEmpty(mEmv)) {
                regRequest.put("emvData", mEmv);

                if (StringUtil.isNotEmpty(mRespCode)) {
                    regRequest.put("responseCode", mRespCode);
                }

            } else if (mAction != null && mAction.equalsIgnoreCase("Void") && StringUtil.isNotEmpty(mRespCode)) {
                regRequest.put("responseCode", mRespCode);
            }

            // The signature is omitted when it is null or empty.
            if (StringUtil.isNotEmpty(mSignature)) {
                
                if (SDKCore.isMockServerBeingUsed()) {
                    // The mock server receives a fixed placeholder instead of the real signature.
                    regRequest.put("signature", "FAKE_SIGNATURE");
                } else {
                    regRequest.put("signature", mSignature);                    
                }
                
            }

        } catch (JSONException e) {
            // The object is returned after the catch, so keys added before the failure are still
            // sent.
            Logging.e(LOG_TAG, "Exception while creating Finalize payment JSON. Exception: ", e);
        }
        return regRequest.toString();
    }
}

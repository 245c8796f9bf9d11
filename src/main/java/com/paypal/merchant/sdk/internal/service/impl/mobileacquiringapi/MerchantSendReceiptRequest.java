/*
 * Builds the JSON body for a request that sends an invoice's receipt to either a phone number or
 * an email address. getPayloadAsString reads the invoice's buyer info and uses the phone whenever
 * one is present. It passes the chosen address to handlePhoneReceipt or handleEmailReceipt, which
 * add a saved-or-new address type plus customer id and preference token only when a receipt
 * preference token exists. The first addTransactionDetails overload then adds locale and country
 * and, for a named transaction type, a nested date and refund total. A JSONException stops the
 * building, but the partly filled object is still serialized, logged and returned.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send Receipt Request
 */
public class MerchantSendReceiptRequest extends AbstractJsonRequest {
    private static final String LOG_TAG = MerchantSendReceiptRequest.class.getSimpleName();
    private static final String ADDRESS_TYPE = "recipientAddressType";

    /**
     * The name() of each constant is sent as recipientAddressType; the Saved values mean the
     * address sent equals the masked one, and the New values mean it differs.
     */
    enum AddressType {SavedPhone, NewPhone, SavedEmail, NewEmail}

    /**
     * Invoice object - required
     */
    private Invoice mInvoice;

    /**
     * Constructor
     *
     * @param invoice - Invoice object - required
     */
    public MerchantSendReceiptRequest(Invoice invoice) {

        mInvoice = invoice;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantSendReceipt");
    }


    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        JSONObject payloadJSON = new JSONObject();

        try {
            ReceiptDetails receiptDetails = mInvoice.getReceiptDetails();

            BuyerInfo buyerInfo = mInvoice.getBuyerInfo();
            String email = buyerInfo.getEmail();
            String maskedEmail = buyerInfo.getMaskedEmail();
            String phone = buyerInfo.getPhone();
            String maskedPhone = buyerInfo.getMaskedPhone();
            // The calling code is defaulted here and then used as a prefix for both the real and
            // the masked phone below.
            String phoneCode = StringUtil.defaultIfEmpty(buyerInfo.getPhoneCallingCode(), "");

            String customerId = buyerInfo.getReceiptCustomerId();
            String receiptPreferenceToken = buyerInfo.getReceiptPreferenceToken();

            payloadJSON.put("invoiceId", mInvoice.getId());

            // Phone takes priority: email is used only when both the plain and the masked phone
            // are empty.
            if (StringUtil.isNotEmpty(phone) || StringUtil.isNotEmpty(maskedPhone)) {

                maskedPhone = phoneCode + maskedPhone;
                // Example: phone "5551234", masked "***1234" and code "1" send "+1-5551234"
                // against a masked form of "1***1234", so the type is NewPhone; with no plain
                // phone the masked form is sent, equals itself, and gives SavedPhone.
                phone = StringUtil.isEmpty(phone) ? maskedPhone : formatPhoneNumber(phone, phoneCode);
                payloadJSON.put("recipientPhone", phone);
                handlePhoneReceipt(payloadJSON, phone, maskedPhone, customerId, receiptPreferenceToken);
            } else {
                // With no plain email the masked one is sent, which makes handleEmailReceipt
                // report SavedEmail.
                email = StringUtil.isEmpty(email) ? maskedEmail : email;
                payloadJSON.put("recipientEmail", email);
                handleEmailReceipt(payloadJSON, email, maskedEmail, customerId, receiptPreferenceToken);
            }
            addTransactionDetails(payloadJSON, receiptDetails);

        } catch (JSONException e) {
            Logging.e(LOG_TAG,
                    "Exception while constructing the payload for MerchantSendReceiptRequest. Exception: ",
                    e);
        }

        // Logged at debug level even after an exception, so a partial payload is logged too.
        final String payload = payloadJSON.toString();
        Logging.d(LOG_TAG, payload);
        return payload;
    }

    private void handlePhoneReceipt(JSONObject payloadJSON, String phone, String maskedPhone, String customerId, String receiptPreferenceToken) throws JSONException {
        if (StringUtil.isNotEmpty(receiptPreferenceToken)) {
            // phone is non-null here because getPayloadAsString has just assigned it either a
            // formatted or a prefixed string.
            if (phone.equals(maskedPhone)) {
                payloadJSON.put(ADDRESS_TYPE, AddressType.SavedPhone.name());
            } else {
                payloadJSON.put(ADDRESS_TYPE, AddressType.NewPhone.name());
            }
            // With org.json, putting a null customerId removes the key instead of writing a null
            // value.
            payloadJSON.put("customerId", customerId);
            payloadJSON.put("receiptPreferenceToken", receiptPreferenceToken);
        }
    }

    private void handleEmailReceipt(JSONObject payloadJSON, String email, String maskedEmail, String customerId, String receiptPreferenceToken) throws JSONException {
        if (StringUtil.isNotEmpty(receiptPreferenceToken)) {
            // The null check matters because email and maskedEmail can both be null when the buyer
            // has no email; that case gives NewEmail.
            if (email != null && email.equals(maskedEmail)) {
                payloadJSON.put(ADDRESS_TYPE, AddressType.SavedEmail.name());
            } else {
                payloadJSON.put(ADDRESS_TYPE, AddressType.NewEmail.name());
            }
            payloadJSON.put("customerId", customerId);
            payloadJSON.put("receiptPreferenceToken", receiptPreferenceToken);
        }
    }


    private void addTransactionDetails(JSONObject payloadJSON, ReceiptDetails receiptDetails)
            throws JSONException {

        // Without receipt details the body carries only the invoice id, the recipient and any
        // preference fields.
        if (receiptDetails != null) {
            payloadJSON.put("locale", receiptDetails.getLocale());
            payloadJSON.put("countryCode", receiptDetails.getCountryCode());

            if (StringUtil.isNotEmpty(receiptDetails.getTransactionHandle())) {
                payloadJSON.put("transactionHandle", receiptDetails.getTransactionHandle());
            }
            // Nested details and the transaction type are added only when the type has a non-empty
            // name.
            if (StringUtil.isNotEmpty(receiptDetails.getTransactionType().getName())) {
                payloadJSON.put("transactionType", receiptDetails.getTransactionType().getName());

                addTransactionDetails(receiptDetails, payloadJSON);

            }
        }

    }

    private void addTransactionDetails(ReceiptDetails receiptDetails, JSONObject payloadJSON)
            throws JSONException {

        JSONObject transactionDetailsJSON = new JSONObject();

        if (receiptDetails.getDate() != null) {
            transactionDetailsJSON.put("date", formatDate(receiptDetails.getDate()));
        }

        if (receiptDetails.getRefundTotal() != null) {
            transactionDetailsJSON.put("total", receiptDetails.getRefundTotal().toString());
        }

        // An empty transactionDetails object is never sent: with neither a date nor a refund total
        // the key is left out.
        if (transactionDetailsJSON.length() > 0) {
            payloadJSON.put("transactionDetails", transactionDetailsJSON);
        }
    }

    private String formatDate(Date date) {

        // Formats in UTC with a literal Z; for example, the epoch instant becomes
        // 1970-01-01T00:00:00.000Z. A new formatter on each call means no SimpleDateFormat
        // instance is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(date);

    }

    private String formatPhoneNumber(String phone, String phoneCode) {
        // A plus is added only when the code has none: code "44" with phone "7700" gives
        // "+44-7700", and code "+44" gives the same result.
        return ((!phoneCode.contains("+")) ? "+" + phoneCode : phoneCode) + "-" + phone;
    }
}

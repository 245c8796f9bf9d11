/*
 * Builds the JSON body asking the server to send a receipt for an invoice by email or phone. With
 * neither a phone nor a masked phone, the email is used, falling back to the masked saved email;
 * otherwise a phone number is used. When a receipt preference token exists, the body also says
 * whether a saved or a newly entered address was used, and carries the customer ID and the token.
 * Receipt details add locale, country, transaction handle and type, plus an optional date and
 * refund total in a nested transactionDetails object.
 */
package com.paypal.here.communication.requests.merchant;

import com.paypal.android.base.Logging;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSendReceiptRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantSendReceiptRequest.class.getSimpleName();
    private static final String ADDRESS_TYPE = "recipientAddressType";

    /**
     * Sent through name(), so renaming a constant changes the value written to the body.
     */
    enum AddressType {
        SavedPhone,
        NewPhone,
        SavedEmail,
        NewEmail
    }

    private PPHInvoice _invoice;

    public MerchantSendReceiptRequest(PPHInvoice invoice) {
        _invoice = invoice;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi("MerchantSendReceipt");
    }

    @Override
    public String getPayloadAsString() {
        JSONObject postData = new JSONObject();
        try {
            // Only JSONException is caught, so a null buyer info would throw out of
            // getPayloadAsString.
            ReceiptDetails receiptDetails = _invoice.getReceiptDetails();
            BuyerInfo customerInfo = _invoice.getCustomerInfo();

            String email = customerInfo.getEmail();
            String maskedEmail = customerInfo.getMaskedEmail();
            String phone = customerInfo.getPhone();
            String maskedPhone = customerInfo.getMaskedPhone();
            // Defaults to "" so the concatenations below never produce the text "null".
            String phoneCountryCode = StringUtils.defaultIfEmpty(customerInfo.getPhoneCallingCode(), "");
            String customerId = customerInfo.getReceiptCustomerId();
            String receiptPreferenceToken = customerInfo.getReceiptPreferenceToken();

            postData.put("invoiceId", _invoice.getInvoiceID());

            // The phone branch is taken when either the raw or the masked phone is present; email
            // is used only when both are empty.
            if (StringUtils.isEmpty(phone) && StringUtils.isEmpty(maskedPhone)) {
                if (StringUtils.isEmpty(email)) {
                    // user has a saved email address selected
                    email = maskedEmail;
                }

                // If the email and the masked email are both null, the key is left out, because
                // org.json drops null values.
                postData.put("recipientEmail", email);
                handleEmailReceipt(postData, email, maskedEmail, customerId, receiptPreferenceToken);
            } else {
                // With no raw phone, the masked phone is prefixed with the bare calling code: "1"
                // and "***1234" give "1***1234", with no plus or dash. A raw phone goes through
                // formatPhoneNumber instead.
                phone = (StringUtils.isEmpty(phone)) ? phoneCountryCode + maskedPhone : formatPhoneNumber(phone, phoneCountryCode);
                postData.put("recipientPhone", phone);

                // The comparison value is built exactly like the masked fallback above. So
                // handlePhoneReceipt sees equal strings when the masked number was used, and marks
                // that case SavedPhone.
                handlePhoneReceipt(postData, phone, phoneCountryCode + maskedPhone, customerId, receiptPreferenceToken);
            }
            addTransactionDetails(postData, receiptDetails);
        } catch (JSONException jsonException) {
            Logging.e(LOG_TAG, jsonException.getMessage());
        }

        String jsonPostData = postData.toString();
        Logging.d(LOG_TAG, jsonPostData);

        return jsonPostData;
    }

    private void handlePhoneReceipt(JSONObject postData, String phone, String maskedPhone, String customerId, String token) throws JSONException {
        // Without a token, no address type, customer ID or token is added.
        if (StringUtils.isNotEmpty(token)) {
            if (phone.equals(maskedPhone)) {
                postData.put(ADDRESS_TYPE, AddressType.SavedPhone.name());
            } else {
                postData.put(ADDRESS_TYPE, AddressType.NewPhone.name());
            }

            postData.put("customerId", customerId);
            postData.put("receiptPreferenceToken", token);
        }
    }

    private void handleEmailReceipt(JSONObject postData, String email, String maskedEmail, String customerId, String token) throws JSONException {
        if (StringUtils.isNotEmpty(token)) {
            // The null check covers the case where both email fields are null; that case is marked
            // NewEmail.
            if (email != null && email.equals(maskedEmail)) {
                postData.put(ADDRESS_TYPE, AddressType.SavedEmail.name());
            } else {
                postData.put(ADDRESS_TYPE, AddressType.NewEmail.name());
            }

            postData.put("customerId", customerId);
            postData.put("receiptPreferenceToken", token);
        }
    }

    private void addTransactionDetails(JSONObject postData, ReceiptDetails receiptDetails) throws JSONException {
        // Without receipt details, no locale, country or transaction data is sent.
        if (receiptDetails != null) {
            postData.put("locale", receiptDetails.getLocale());
            postData.put("countryCode", receiptDetails.getCountryCode());

            // adding transaction details to JSON
            if (receiptDetails.getTransactionHandle() != null) {
                postData.put("transactionHandle", receiptDetails.getTransactionHandle());
            }

            // The nested transaction details are built only when a transaction type is present.
            if (receiptDetails.getTransactionType() != null) {
                postData.put("transactionType", receiptDetails.getTransactionType().getName());
                addTransactionDetails(receiptDetails, postData);
            }
        }
    }

    /**
     * Same name as the method above with the parameters swapped; the argument order decides which
     * one runs.
     */
    private void addTransactionDetails(ReceiptDetails transactionInfo, JSONObject postData) throws JSONException {
        JSONObject transactionDetails = new JSONObject();

        if (transactionInfo.getDate() != null) {
            transactionDetails.put("date", formatDate(transactionInfo.getDate()));
        }

        if (transactionInfo.getRefundTotal() != null) {
            transactionDetails.put("total", transactionInfo.getRefundTotal().toString());
        }

        // An empty nested object is left out rather than sent as {}.
        if (transactionDetails.length() > 0) {
            postData.put("transactionDetails", transactionDetails);
        }
    }

    private String formatDate(final Date date) {
        // UTC with milliseconds and a literal Z, for example T09:30:00.250Z. A new formatter is
        // made on each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(date);
    }

    private String formatPhoneNumber(String invoicePhoneValue, String invoicePhoneCallingCode) {
        String number;
        // A plus is added only when the code has none: ("5551234", "1") gives "+1-5551234", while
        // "+44" is kept as it is.
        if (!invoicePhoneCallingCode.contains("+")) {
            number = "+" + invoicePhoneCallingCode;
        } else {
            number = invoicePhoneCallingCode;
        }
        return number + "-" + invoicePhoneValue;
    }
}

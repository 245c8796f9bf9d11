/*
 * Fills an existing InvoiceImpl from the JSON returned by the get-invoice service. The constructor
 * takes the invoice and remembers its id. onSuccess reads merchant, items, memo, payment terms and
 * number from the "invoice" object and status from the top-level "invoiceDetails" object, writing
 * each into that same invoice in that order. isSuccess becomes true only after every step
 * finishes; a JSONException from any required key stops parsing at that point, records a
 * ServiceError and logs it. getInvoice hands back the instance that was passed in.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.internal.domain.AddressImpl;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceItemImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * This class processes JSON from PayPal Invoice service.
 **********************************************************************************************************************/
public class InvoiceGetResponse extends AbstractJsonResponse {

    /**
     * Tag used for the error log written when JSON parsing fails.
     */
    private static final String LOG_TAG = InvoiceGetResponse.class.getSimpleName();

    /**
     * The invoice passed to the constructor; onSuccess mutates it in place and getInvoice returns
     * it.
     */
    private InvoiceImpl mInvoice;
    /**
     * Id read from the invoice at construction and written back by onSuccess, so the invoice keeps
     * that id after parsing.
     */
    private String mInvoiceId;

    /*******************************************************************************************************************
     * Creates a Mobile-Acquiring-specific response for GetInvoice.
     *
     * @param invoice The instance of invoice.
     ******************************************************************************************************************/
    public InvoiceGetResponse(InvoiceImpl invoice) {
        mInvoice = invoice;
        // Calling getId here means a null invoice throws NullPointerException at construction.
        mInvoiceId = invoice.getId();
    }

    /*******************************************************************************************************************
     * The service succeeded. Handler for the get invoice upon success.
     *
     * @param json The JSON object for the invoice.
     ******************************************************************************************************************/
    @Override
    public void onSuccess(JSONObject json) {
        try {
            // getJSONObject and getString throw JSONException when the key is absent, so "invoice"
            // and every key read with a get method are required; keys read with optString fall
            // back to an empty string.
            JSONObject invoiceJSON = json.getJSONObject("invoice");

            // Set merchant
            JSONObject merchantInfo = invoiceJSON.getJSONObject("merchantInfo");
            // The merchant address is nested under merchantInfo; line2 is optional, while line1,
            // city, state, postalCode and countryCode are required.
            JSONObject addressJSON = merchantInfo.getJSONObject("address");
            Address.Builder addressBuilder = new AddressImpl.Builder()
                    .setLine1(addressJSON.getString("line1"))
                    .setLine2(addressJSON.optString("line2"))
                    .setCity(addressJSON.getString("city"))
                    .setState(addressJSON.getString("state"))
                    .setPostalCode(addressJSON.getString("postalCode"))
                    .setPhoneNumber(merchantInfo.optString("phoneNumber"))
                    .setCountryCode(addressJSON.getString("countryCode"));
            // The currency code is required and is read from the invoice object, not from
            // merchantInfo.
            Currency currency = Currency.getInstance(invoiceJSON.getString("currencyCode"));
            MerchantImpl merchant = new MerchantImpl(merchantInfo.optString("businessName"), null,
                    addressBuilder.build(), invoiceJSON.optString("merchantEmail"), currency,
                    merchantInfo.optString("phoneNumber"));
            // The merchant is set before the items are read, so a failure later in the method
            // leaves the invoice with the new merchant but only some of the other fields.
            mInvoice.setMerchant(merchant);

            // Set items
            JSONObject itemList = invoiceJSON.getJSONObject("itemList");
            // Each element of the required "item" array becomes one InvoiceItem; an empty array
            // adds no items.
            JSONArray itemListArray = itemList.getJSONArray("item");
            // i runs from 0 to length - 1 inclusive, the same range as i < length.
            for (int i = 0; i <= itemListArray.length() - 1; i++) {
                JSONObject itemJSONObject = itemListArray.getJSONObject(i);
                // BigDecimal.valueOf(double) uses the double's shortest decimal form, so a price of
                // 0.1 yields 0.1.
                InvoiceItem item = new InvoiceItemImpl(itemJSONObject.getString("name"),
                        BigDecimal.valueOf(itemJSONObject.getDouble("unitPrice")));
                // optDouble returns NaN for a missing or non-numeric taxRate, and NaN > 0 is
                // false, so such an item gets no tax rate; a rate of 0 is skipped the same way.
                if (itemJSONObject.optDouble("taxRate") > 0) {
                    item.setTaxRate(new TaxRateImpl(new BigDecimal(itemJSONObject.optDouble("taxRate"))));
                }
                // Quantity is read as a string and parsed with new BigDecimal, so "2.5" keeps its
                // exact decimal form before BigDecimalUtils.roundingQuantityFraction is applied.
                mInvoice.addItemViaService(item,
                        BigDecimalUtils
                                .roundingQuantityFraction(
                                        new BigDecimal(itemJSONObject.getString("quantity")
                                                )
                                )
                );
            }

            // Set terms
            mInvoice.setPrivateMemo(invoiceJSON.optString("merchantMemo"));
            // A missing paymentTerms reaches PaymentTerms.fromString as an empty string.
            mInvoice.setPaymentTerms(PaymentTerms.fromString(invoiceJSON.optString("paymentTerms")));

            // Set metadata
            mInvoice.setInvoiceID(mInvoiceId);
            // The preceding line restores the id captured at construction; the invoice number
            // itself is required.
            mInvoice.setInvoiceNumber(invoiceJSON.getString("number"));

            // invoiceDetails sits at the top level of the response, beside "invoice", not inside
            // it.
            JSONObject invoiceDetails = json.getJSONObject("invoiceDetails");

            // status is required; its string is mapped through Invoice.Status.fromString.
            Invoice.Status s = Invoice.Status.fromString(invoiceDetails.getString("status"));
            mInvoice.setStatus(s);

            // Set buyer information
            BuyerInfo buyer = new BuyerInfoImpl.Builder()
                                .setEmail(invoiceJSON.getString("payerEmail"))
                                .build();
            // The buyer carries only the required payerEmail.
            mInvoice.setBuyerInfo(buyer);

            // Reached only when every required key was present.
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
            // Code 01020 is the same JSON-processing error that MerchantCheckinResponse records.
            addError(new ServiceError("01020", "Error while processing JSON response.", ""));
            Logging.e(LOG_TAG, "Exception while processing JSON response. Exception: ", e);
        }
    }

    /*******************************************************************************************************************
     * Handler for the get invoice upon failure.
     *
     * @param netResponse The service's network response.
     ******************************************************************************************************************/
    @Override
    public void onFailure(ServiceNetworkResponse netResponse) {
        // Only clears isSuccess; the invoice is left as it was and no error is added here.
        isSuccess = false;
    }

    /*******************************************************************************************************************
     * Returns the invoice filled from the service response.
     *
     * @return Invoice
     ******************************************************************************************************************/
    public InvoiceImpl getInvoice () {
        // Returns the constructor's invoice, filled in as far as onSuccess got.
        return mInvoice;
    }
}

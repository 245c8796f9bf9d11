/*
 * Fills the InvoiceImpl passed to the constructor from a HereAPI invoice-get body. It reads the
 * merchant (address, currency, email, phone), then each item's price, optional tax rate,
 * description and quantity, then the terms, id, number, payer email, cashier id and referrer code.
 * Parsing runs in that order, so a JSONException on a required key sets isSuccess false and adds
 * error 01020, but leaves the steps already applied on the invoice. getInvoice hands back that
 * same instance.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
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

/**
 * @exclude
 * 
 * Parses response for <code><em>invoice get</em></code> operation.
 * 
 */
public class HereInvoiceGetResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereInvoiceGetResponse.class.getSimpleName();
    
    
    private InvoiceImpl mInvoice;
    
    /**
     * Constructs invoice get response.
     * 
     * @param invoice {@link InvoiceImpl} to store response in.
     */
    public HereInvoiceGetResponse(InvoiceImpl invoice) {
        super();
        mInvoice = invoice;        
    }   
    
    
    @Override
    public void onSuccess(JSONObject jsonObject) {
        
        try {
            
            Currency currency;
            Address address;
            // getJSONObject throws when merchantInfo or its address is missing, so both are
            // required.
            JSONObject merchantInfo = jsonObject.getJSONObject("merchantInfo");
            {
                JSONObject addressJSON = merchantInfo.getJSONObject("address");

                // Manually building the Address from the merchant info.
                Address.Builder addressBuilder = new AddressImpl.Builder();
                // line2 and phoneNumber use optString and become an empty string when absent;
                // every other address field uses getString and must be present.
                addressBuilder
                    .setLine1(addressJSON.getString("line1"))
                    .setLine2(addressJSON.optString("line2"))
                    .setCity(addressJSON.getString("city"))
                    .setState(addressJSON.getString("state"))
                    .setPostalCode(addressJSON.getString("postalCode"))
                    .setPhoneNumber(merchantInfo.optString("phoneNumber"))
                    .setCountryCode(addressJSON.getString("country"));

                address = addressBuilder.build();
                // Currency.getInstance throws IllegalArgumentException for an unknown code, and
                // the JSONException handler does not catch it.
                currency = Currency.getInstance(jsonObject.getString("currencyCode"));
            }
            
            // Setting merchant.
            MerchantImpl merchant =
                    new MerchantImpl (
                            merchantInfo.optString("businessName"),
                            null,
                            address,
                            jsonObject.optString("merchantEmail"),
                            currency,
                            merchantInfo.optString("phoneNumber")
                        );
            // businessName and merchantEmail use optString, so the merchant gets empty strings
            // rather than a failure when they are missing.
            mInvoice.setMerchant(merchant);

            
            JSONArray items = jsonObject.getJSONArray("items");
            // The bound i <= length-1 is the same as i < length, so an empty array adds no items.
            for (int i=0; i <= items.length()-1; i++) {
                JSONObject item = items.getJSONObject(i);
                
                // BigDecimal.valueOf uses the double's shortest decimal form. For example, 0.1
                // stays 0.1.
                InvoiceItem invoiceItem = 
                        new InvoiceItemImpl(
                                item.getString("name"), 
                                BigDecimal.valueOf(item.getDouble("unitPrice"))
                                );
                        
                        // optDouble gives NaN for a missing taxRate, and NaN > 0 is false. Such
                        // items get no tax rate. The description is read for every item.
                        if (item.optDouble("taxRate") > 0) {
                            // new BigDecimal(double) keeps the double's exact binary value, unlike
                            // valueOf above, e.g. a rate of 0.1 becomes
                            // 0.1000000000000000055511151231257827... here.
                            invoiceItem.setTaxRate(new TaxRateImpl(new BigDecimal(item.optDouble("taxRate"))));
                        }
                        // optString returns an empty string rather than null for a missing key, so
                        // this check passes and a missing description becomes "".
                        if (item.optString("description") != null) {
                            invoiceItem.setDescription(item.optString("description"));
                        }
                                    
                // Quantity is parsed from its string form, so "2.5" stays exactly 2.5 before
                // BigDecimalUtils rounds its fraction; a non-numeric string throws
                // NumberFormatException, which is not caught here.
                mInvoice.addItemViaService(invoiceItem, BigDecimalUtils.roundingQuantityFraction(new BigDecimal(item.getString("quantity"))));
            }     
            
            mInvoice.setPaymentTerms(PaymentTerms.fromString(jsonObject.optString("paymentTerms")));
            mInvoice.setInvoiceID(jsonObject.optString("invoiceID"));
            // invoiceID is optional via optString, but number is required.
            mInvoice.setInvoiceNumber(jsonObject.getString("number"));
            
            
            // payerEmail is required, so an invoice without one fails here after all its items
            // were already added.
            BuyerInfo buyerInfo = new BuyerInfoImpl.Builder().setEmail(jsonObject.getString("payerEmail")).build();
            mInvoice.setBuyerInfo(buyerInfo);
            mInvoice.setCashierId(jsonObject.optString("cashierId"));
            mInvoice.setReferrerCode(jsonObject.optString("partnerReferrerCode"));
            // Set only after every field has been applied.
            this.isSuccess = true;
            
        } catch (JSONException e) {
            this.isSuccess = false;
            // Uses the same error code 01020 as the create and update responses.
            this.addError(new ServiceError("01020",
            "Exception encountered when parsing the get invoice response", ""));            
            Logging.e(LOG_TAG, "Exception while processing JSON response. Exception: ", e);
        }
        
    }


    /**
     * Sets response and status when request fails.
     * 
     * @param response {@link ServiceNetworkResponse} object.
     */
    @Override
    public void onFailure(ServiceNetworkResponse response) {
        // No ServiceError is added here, only the flag.
        this.isSuccess = false;
    }
    

	/**
	 * The same instance that was passed to the constructor, filled in by onSuccess.
	 */
	public InvoiceImpl getInvoice() {
		return mInvoice;
	}
    
    
}

/*
 * Builds the JSON body for a HereAPI invoice POST from the wrapped InvoiceImpl. The body holds the
 * merchant's email and info (name, phone, address, tax id), an array of line items, an optional
 * gratuity, optional shipping, the default currency, the payment terms and two string flags.
 * getPayloadAsString reads the invoice afresh on each call, so the body reflects the invoice as it
 * is at that moment. A JSONException is logged and yields a null payload, but the RuntimeException
 * for a missing merchant name propagates to the caller. HereInvoiceUpdateRequest builds its body
 * by calling this same method.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.ServiceRequest;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * 
 * Prepares a JSON payload for <code><em>invoice create</em></code> operation using the HereAPI.
 * 
 */
public class HereInvoiceCreateRequest extends AbstractHereJsonRequest {
    
    /**
     * Returned by getLoggingName and used as the tag when a JSON error is logged.
     */
    private static final String LOG_TAG = HereInvoiceCreateRequest.class.getSimpleName();

    
    // Members
    private InvoiceImpl mInvoice;
    
    
    /**
     * Constructs the invoice create request.
     * 
     * @param invoice Invoice object to get details from when creating invoice payload.
     */
    public HereInvoiceCreateRequest(InvoiceImpl invoice) {
        super();
        // The invoice is kept by reference, so edits made after construction show up in the next
        // payload.
        mInvoice = invoice;
    }


    /**
     * Returns the URI used for the invoice create operation.
     * 
     * @return URI string 
     */
    @Override
    public String getURI() {
        // The path carries no invoice id; HereInvoiceCreateResponse reads the new id and number
        // from the reply.
        return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/invoices";
    }

    
    @Override
    public String getLoggingName() {
       return LOG_TAG;
    }

    
    /**
     * Returns HTTP POST method used for the invoice create operation.
     * 
     * @return <code>POST</code>
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }
    
    
    /**
     * Creates JSON payload to be passed a parameter to the HereAPI.
     * 
     * @return A JSON {@link String} representation of the object.
     */
    @Override
    public String getPayloadAsString() {
        
        JSONObject profile = new JSONObject();
        JSONObject addressJSON;
        // Stays null if a JSONException is thrown below, so callers must handle a null payload.
        String payload = null;
        
       try {
            
            profile.put("merchantEmail", mInvoice.getMerchant().getEmail());
            
            JSONObject merchantInfo = new JSONObject();

            // A non-null business name wins and the personal names are then not sent; only when it
            // is null must first and last name both be non-null, e.g. businessName null, firstName
            // "A", lastName null throws, and that RuntimeException is not caught by the
            // JSONException handler.
            if (mInvoice.getMerchant().getBusinessName() != null) {
                merchantInfo.putOpt("businessName", mInvoice.getMerchant().getBusinessName());
            } else {
                Merchant merchant = mInvoice.getMerchant();
                if (merchant.getFirstName() == null || merchant.getLastName() == null) {
                    throw new RuntimeException("Neither the business name nor the Merchant's full name is set!");
                }
                merchantInfo.putOpt("firstName", merchant.getFirstName());
                merchantInfo.putOpt("lastName", merchant.getLastName());
            }

            // putOpt skips a null value, so a missing phone number simply leaves the key out.
            merchantInfo.putOpt("phoneNumber", mInvoice.getMerchant().getPhoneNumber());
            
            // putOpt with a null value adds nothing, so these two lines put no keys into the
            // object.
            merchantInfo.putOpt("faxNumber", null);
            merchantInfo.putOpt("website", null);

            // Load JSON object representing the address.
            addressJSON = new JSONObject();
            
            // The merchant must have a current address, as it is dereferenced directly; line2 and
            // postalCode go through putOpt and may be absent, while the other fields use put.
            Address address = mInvoice.getMerchant().getCurrentAddress();
            addressJSON.put("line1", address.getLine1());
            addressJSON.putOpt("line2", address.getLine2());
            addressJSON.put("city", address.getCity());
            addressJSON.put("state", address.getState());
            addressJSON.putOpt("postalCode", address.getPostalCode());
            addressJSON.put("country", address.getCountryCode());
            
            merchantInfo.put("address", addressJSON);
            
            String taxId = mInvoice.getMerchant().getTaxID();
            // The tax id is sent only when StringUtil.isEmpty reports it as non-empty.
            if (!StringUtil.isEmpty(taxId)) {
                merchantInfo.put("taxId", taxId);
            }
                                                                  
            profile.put("merchantInfo", merchantInfo);
            
            // load items (array)
            JSONArray items = new JSONArray();
            for (Map.Entry<InvoiceItem, BigDecimal> map : mInvoice.getItemQuantities().entrySet()) {

                // Zero-priced items are dropped only when the map holds more than one entry, and
                // that count includes the zero-priced ones: a lone $0.00 item is sent, but two
                // $0.00 items are both skipped, which leaves the array empty.
                if (
                    (mInvoice.getItemQuantities().size() > 1) &&
                        ((map.getKey()).getPrice().compareTo(BigDecimal.ZERO) == 0)        // If this is $0.00 item, do NOT send it out to Here.
                   ) {
                    continue;
                }
                
                final JSONObject invoiceItem = new JSONObject();
                
                invoiceItem.putOpt("name", (map.getKey()).getName());
                invoiceItem.putOpt("description", (map.getKey()).getDescription());
                // Quantity goes out through BigDecimalUtils.formatAsDouble, while unitPrice is put
                // as the BigDecimal itself.
                invoiceItem.putOpt("quantity", BigDecimalUtils.formatAsDouble(map.getValue()));
                invoiceItem.put("unitPrice", (map.getKey()).getPrice());
                // If tax rate is set, pass tax to the payload
                if ( (map.getKey()).getTaxRate() != null ) {
                    // Items with a tax rate get the fixed name "tax" and a rate converted by
                    // TaxRateImpl.Formatter; items without one carry no tax keys.
                    invoiceItem.putOpt("taxName", "tax");
                    invoiceItem.putOpt("taxRate", 
                              TaxRateImpl.Formatter.formatTaxrateForHereAPI( (map.getKey()).getTaxRate() ));
                }
                
                items.put(invoiceItem);
            }

                // Send top-level gratuity on the invoice as payload (only when non-null and non-zero).
                if (mInvoice != null && mInvoice.getTipAmount() != null) {
                    BigDecimal gratuity = mInvoice.getTipAmount();
                    // compareTo ignores scale, so a tip of 0.00 counts as zero and is left out
                    // just like 0.
                    if ((gratuity != null) && (gratuity.compareTo(BigDecimal.ZERO) != 0)) {
                        profile.put("gratuityAmount", gratuity);
                    }
                }

            profile.put("items", items);

            Shipping shipping = mInvoice.getShipping();

            // Passing shipping (only when valid)
            if (shipping != null) {
                // Shipping cost is sent only when the validator accepts it, and its tax only when
                // hasTax also holds; unlike item rates, the shipping rate is sent as its toString
                // form.
                if (ShippingImpl.Validators.isValid(shipping)) {
                    profile.put("shippingAmount", shipping.getCost());

                    // Passing the shipping tax
                    if (ShippingImpl.Validators.hasTax(shipping)) {
                        profile.put("shippingTaxName", "ShipTax");
                        profile.put("shippingTaxRate", TaxRateImpl.Formatter.formatTaxrateForHereAPI(shipping.getTaxRate()).toString());
                    }
                }
            }
            
            // The currency comes from the SDK default, not from the invoice or the merchant.
            profile.put("currencyCode", SDKCore.getDefaultCurrency().getCurrencyCode());
            // putOpt with null adds nothing, so no invoiceDate key is written.
            profile.putOpt("invoiceDate", null);
            // Payment terms must be set, because getTerms is called on them without a check.
            profile.put("paymentTerms", mInvoice.getPaymentTerms().getTerms());
            if (StringUtil.isNotEmpty(mInvoice.getReferrerCode())) {
                profile.put("partnerReferrerCode", mInvoice.getReferrerCode());
            }
            if (StringUtil.isNotEmpty(mInvoice.getCashierId())) {
                profile.put("cashierId", mInvoice.getCashierId());
            }            
            
            // Sent as the string "true", not a boolean.
            profile.put("taxCalculatedAfterDiscount", "true");
            profile.put("taxInclusive", "true");
                       
            // The payerEmail key is written only when buyer info exists.
            String payerEmail = (mInvoice.getBuyerInfo() != null) ? mInvoice.getBuyerInfo().getEmail() : null;
            
            if (mInvoice.getBuyerInfo() != null) {
                profile.put("payerEmail", payerEmail);
            }
        
            // Reached only if every put succeeded; otherwise payload keeps its null.
            payload = profile.toString();
            
        } catch (JSONException e) {
            // Only logged, so the method returns null instead of a partial body.
            Logging.e(LOG_TAG, "Exception while creating mInvoice JSON. Exception: ", e);
        }
        
        return payload;        
    }


}

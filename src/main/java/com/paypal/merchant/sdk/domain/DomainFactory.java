/*
 * Static factory that hands out domain interfaces backed by internal implementation classes, so
 * callers never construct those classes directly. Most methods pass their arguments straight to a
 * constructor or builder. The invoice methods go further and also add an item or start a sync
 * before returning.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.ManualEntryCardDataImpl;
import com.paypal.merchant.sdk.internal.PPCreditCard;
import com.paypal.merchant.sdk.internal.domain.AddressImpl;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceItemImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.math.BigDecimal;

import org.json.JSONObject;

public class DomainFactory {

    private static final String LOG_TAG = "PPHSDK.DomainFactory";

    public static Invoice newEmptyInvoice () {
        return new InvoiceImpl();
    }

    /**
     * Builds a one-line invoice: a single item with SKU "0" priced at the given amount, added with
     * quantity one, so the invoice starts out holding only that amount.
     */
    public static Invoice newInvoiceWithFixedAmountItem (BigDecimal amount) {
        InvoiceImpl invoice = new InvoiceImpl();
        InvoiceItem item = newInvoiceItem("Fixed Amount Item", "0", amount);
        invoice.addItem(item, BigDecimal.ONE);
        return invoice;
    }

    /**
     * Sets the id and calls sync, then returns the same invoice object. The success handler is
     * empty and a failure is only logged, so the caller gets the invoice whatever the sync result
     * and must check its contents itself.
     */
    public static Invoice newInvoiceFromId (final String id) {
        final InvoiceImpl invoice = new InvoiceImpl();
        invoice.setInvoiceID(id);
        invoice.sync(new DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>() {
            @Override
            public void onSuccess(Boolean response) {

            }

            @Override
            public void onError(PPError<PPError.BasicErrors> error) {
                Logging.e(LOG_TAG, "Unable to get invoice from id. id = " + id
                        + " error = " + error.getDetailedMessage());
            }
        });

        return invoice;
    }


    public static ManualEntryCardData newManualEntryCardData (String unencryptedCardNo, String expiryMonth, String expiryYear, String cvv) {
        return new ManualEntryCardDataImpl(unencryptedCardNo, expiryMonth, expiryYear, cvv);
    }

    /**
     * Feeds the card data, the data source type and the card number into the credit card builder
     * and returns what build produces.
     */
    public static SecureCreditCard newSecureCreditCard (final JSONObject cardData, SecureCreditCard.DataSourceType dataSourceType, final String unencryptedCardNo) {
        return new PPCreditCard.Builder()
                .setCardInvisibleData(cardData)
                .setDataSourceType(dataSourceType)
                .setUnencryptedCardNo(unencryptedCardNo)
                .build();

    }


    public static TaxRate newTaxRate(BigDecimal rate) {
        return new TaxRateImpl(rate);
    }

    public static TaxRate newTaxRate(String name, BigDecimal rate) {
        return new TaxRateImpl(name, rate);
    }

    public static TaxRate newTaxRate(long id, String name, BigDecimal rate) {
        return new TaxRateImpl(id, name, rate);
    }

    public static Shipping newShipping(BigDecimal amount) {
        return new ShippingImpl(amount);
    }

    /**
     * Returns null instead of a shipping object when the tax rate has no name. A null gst throws
     * NullPointerException when its name is read.
     */
    public static Shipping newShipping(BigDecimal amount, TaxRate gst) {
        if (gst.getName() == null) {
            return null;
        }
        return new ShippingImpl(amount, gst);
    }

    /**
     * The four-argument form attaches a tax rate to the item; the three-argument form below leaves
     * it out.
     */
    public static InvoiceItem newInvoiceItem(String name, String sku, BigDecimal price, TaxRate gst) {
        return new InvoiceItemImpl(name, sku, price, gst);
    }

    public static InvoiceItem newInvoiceItem(String name, String sku, BigDecimal price) {
        return new InvoiceItemImpl(name, sku, price);
    }

    public static Discount newDiscount(Discount.Type type, BigDecimal amount) {
        return new DiscountImpl(type, amount);
    }

    /**
     * Takes the platform java.util.Currency for the default currency, not this package's Currency
     * class.
     */
    public static Merchant newMerchant(String name, String address, Address shippingAddress, String taxId, java.util.Currency defaultCurrency, String referrerCode) {
        return new MerchantImpl(name, address, shippingAddress, taxId, defaultCurrency, referrerCode);
    }

    public static Address.Builder newAddressBuilder() {
        return new AddressImpl.Builder();
    }

    public static BuyerInfo.Builder newBuyerInfoBuilder() {
        return new BuyerInfoImpl.Builder();
    }


}

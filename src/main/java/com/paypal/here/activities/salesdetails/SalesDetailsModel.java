/*
 * Holds the values shown for one sale as twenty observable properties. Each property is created
 * with a distinct string key and this model as its owner, and each is marked @NotEmpty. The fields
 * carry no logic of their own: amounts such as subtotal, tax, tip and total are stored separately,
 * and this model derives none of them from another. The constructor calls the base constructor
 * with false and then starts validation over the properties already built.
 */
package com.paypal.here.activities.salesdetails;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The view model for the sales details activity
 */
public class SalesDetailsModel extends BindingModel
{
    /**
     * The key is PPH_INVOICE, not INVOICE, and elsewhere isInclusiveTax uses INCLUSIVE_TAX, so
     * keys do not always match field names; use the string given here.
     */
    @NotEmpty
    public final Property<PPHInvoice> invoice = new Property<PPHInvoice>(
            "PPH_INVOICE", this);
    @NotEmpty
    public final Property<Currency> currency = new Property<Currency>(
            "CURRENCY", this);
    @NotEmpty
    public final Property<Locale> locale = new Property<Locale>(
            "LOCALE", this);
    @NotEmpty
    public final Property<String> orderNumber = new Property<String>(
            "ORDER_NUMBER", this);
    @NotEmpty
    public final Property<Date> date = new Property<Date>(
            "DATE", this);
    @NotEmpty
    public final Property<Date> paymentDate = new Property<Date>(
            "PAYMENT_DATE", this);
    @NotEmpty
    public final Property<Invoice.Status> status = new Property<Invoice.Status>(
            "STATUS", this);
    @NotEmpty
    public final Property<List<InvoiceItem>> itemList = new Property<List<InvoiceItem>>(
            "ITEM_LIST", this);
    /**
     * BigDecimal keeps decimal amounts such as 0.10 exact, which double could not; the six amount
     * properties are each set on their own.
     */
    @NotEmpty
    public final Property<BigDecimal> subtotal = new Property<BigDecimal>(
            "SUBTOTAL", this);
    @NotEmpty
    public final Property<BigDecimal> discount = new Property<BigDecimal>(
            "DISCOUNT", this);
    @NotEmpty
    public final Property<BigDecimal> tax = new Property<BigDecimal>(
            "TAX", this);
    @NotEmpty
    public final Property<BigDecimal> tip = new Property<BigDecimal>(
            "TIP", this);
    @NotEmpty
    public final Property<BigDecimal> refundTotal = new Property<BigDecimal>(
            "REFUND_TOTAL", this);
    @NotEmpty
    public final Property<BigDecimal> total = new Property<BigDecimal>(
            "TOTAL", this);
    @NotEmpty
    public final Property<String> mapImageURL = new Property<String>(
        "MAP_IMAGE_URL", this);
    @NotEmpty
    public final Property<String> paymentType = new Property<String>(
            "PAYMENT_TYPE", this);

    @NotEmpty
    public final Property<String> paymentDetails = new Property<String>(
            "PAYMENT_DETAILS", this);
    @NotEmpty
    public final Property<String> transactionID = new Property<String>(
            "TRANSACTION_ID", this);

    @NotEmpty
    public final Property<String> customerName = new Property<String>(
            "CUSTOMER_NAME", this);

    @NotEmpty
    public final Property<Boolean> isInclusiveTax = new Property<Boolean>(
            "INCLUSIVE_TAX", this);

    public SalesDetailsModel()
    {
        super(false);
        // Field initializers run right after super(false) returns, so all twenty annotated
        // properties already exist when this call runs; calling it from an initializer placed
        // above the fields would find them null.
        tryInitValidation();
    }
}

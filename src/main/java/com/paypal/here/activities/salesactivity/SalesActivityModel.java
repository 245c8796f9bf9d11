/*
 * Holds the bindable state of the sales activity screen: merchant currency and locale, balance,
 * the list of recent invoices shown, the invoice picked for the detail screen, and a loading flag.
 * The presenter fills these properties, and the controller reads selectedInvoice when it opens the
 * detail screen.
 */
package com.paypal.here.activities.salesactivity;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.android.base.util.Money;
import com.paypal.here.domain.invoicing.InvoiceDetails;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SalesActivityModel extends BindingModel {

    /**
     * Each property is identified by its string key. The NotEmpty properties are subject to the
     * model's validation, which is set up in the constructor.
     */
    @NotEmpty
    public final Property<Currency> currency = new Property<Currency>("CURRENCY", this);

    @NotEmpty
    public final Property<Money> paypalBalance = new Property<Money>("PAYPAL_BALANCE", this);

    @NotEmpty
    public final Property<Locale> locale = new Property<Locale>("LOCALE", this);

    @NotEmpty
    public final Property<List<InvoiceDetails>> invoiceDetailList = new Property<List<InvoiceDetails>>("INVOICE_DETAILS_LIST", this);

    @NotEmpty
    public final Property<InvoiceDetails> selectedInvoice = new Property<InvoiceDetails>("SELECTED_INVOICE", this);

    /**
     * True while recent activity requests are still outstanding; it is not validated.
     */
    public final Property<Boolean> loadingHistory = new Property<Boolean>("LOADING_HISTORY", this);
    public SalesActivityModel() {
        super(false);
        tryInitValidation();
    }

    /**
     * Appends to the current list, so invoiceDetailList must already be set; the presenter sets it
     * to an empty list in onStart.
     */
    public void addInvoiceDetails(InvoiceDetails invoiceDetails) {
        invoiceDetailList.value().add(invoiceDetails);
    }
}

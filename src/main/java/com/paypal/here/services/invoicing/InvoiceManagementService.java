package com.paypal.here.services.invoicing;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.domain.invoicing.InvoiceDetails;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;

/**
 * Invoice management abstracts away the underlying storage of cached Invoices in the current
 * applications memory.
 *
 * InvoiceManagementService also handles the listener/callback dispatch for all current
 * InvoiceListener's interested in state changes within an Invoice
 */
public interface InvoiceManagementService extends PPHInvoice.InvoiceEventDispatcher {

    /**
     * The result is an Optional, so callers check for presence rather than testing for null.
     */
    Optional<PPHInvoice> getInvoiceById(String invoiceId);

    PPHInvoice createNewFrom(PPHInvoice invoice);

    PPHInvoice create(InvoiceDetails details, PPHInvoice originalInvoice);

    PPHInvoice create(InvoiceDetails details);

    /**
     * These create overloads build invoices from nothing, from details, from a summary or from
     * another invoice.
     */
    PPHInvoice create();

    PPHInvoice create(InvoiceSummary summary);

    InvoiceItem createNewInvoiceItem();

    /**
     * Clear the local copy of invoices.
     */
    void clearInvoices();
}

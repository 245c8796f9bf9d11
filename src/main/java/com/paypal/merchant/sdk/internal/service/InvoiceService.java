package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

/**
 * The invoice calls of the SDK: save (create or update), get, send, cancel and delete.
 */
public interface InvoiceService {

    /**
     * Creates the invoice on the server when it has no id yet, otherwise updates it.
     */
    void updateInvoice(InvoiceImpl invoice, ServiceCallback<InvoiceStatus> callback);

    /**
     * Fills the given invoice with the server's copy of it.
     */
    void getInvoice(InvoiceImpl invoice, ServiceCallback<InvoiceImpl> callback);

    void sendInvoice(String invoiceId, ServiceCallback<InvoiceStatus> callback);

    void cancelInvoice(String invoiceId, ServiceCallback<InvoiceStatus> callback);

    void deleteInvoice(InvoiceImpl invoice, ServiceCallback<Boolean> callback);
}

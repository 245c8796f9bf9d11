/*
 * Contract for invoice storage keyed by string ID. It covers lookups of one invoice, the active
 * invoice and a merchant's drafts, saving and several kinds of removal, listing, clearing, and
 * minting new invoice identities.
 */
package com.paypal.here.dao.repositories.invoice;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.here.domain.invoicing.InvoiceIdentity;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;

import java.util.List;

public interface InvoiceRepository {
    Optional<PPHInvoice> getBy(String invoiceId);

    Optional<PPHInvoice> getActiveInvoice();

    void save(PPHInvoice invoice);

    void remove(PPHInvoice invoice);

    void removeById(String invoiceId);

    void removeDeleted(String invoiceId);

    List<PPHInvoice> getInvoices();

    List<PPHInvoice> getDraftInvoices(IMerchant merchant);

    InvoiceIdentity createNewIdentity();

    void clearAllInvoices();
}

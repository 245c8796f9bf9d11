/*
 * Keeps invoices in an in-memory list and finds them by ID with linear scans, so nothing survives
 * once the instance is discarded. save first removes any stored invoice with the same ID and then
 * appends the new one. Invoices saved only through save therefore hold at most one entry per ID.
 * remove and removeById drop only the first match for an ID, while removeDeleted drops every
 * match. createNewIdentity draws random integers until it finds one not already used as an ID.
 */
package com.paypal.here.dao.repositories.invoice;

import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.validation.Assert;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.invoicing.InvoiceIdentity;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.merchant.sdk.domain.Invoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class InvoiceMemoryRepository implements InvoiceRepository {
    /**
     * Insertion order matters: getBy and getActiveInvoice return the first match in this order,
     * and a re-saved invoice moves to the end.
     */
    private final List<PPHInvoice> _invoicePool = new ArrayList<>();
    private final Random _random = new Random();

    @Override
    public Optional<PPHInvoice> getBy(String invoiceId) {
        for (PPHInvoice invoice : _invoicePool) {
            // The stored ID is the receiver of equals, so a null argument simply matches nothing.
            if (invoice.getInvoiceID().equals(invoiceId)) {
                return Optional.of(invoice);
            }
        }
        return Optional.absent();
    }

    @Override
    public Optional<PPHInvoice> getActiveInvoice() {
        for (PPHInvoice invoice : _invoicePool) {
            // If several invoices are active, the earliest in pool order is returned.
            if (invoice.isActive()) {
                return Optional.of(invoice);
            }
        }

        return Optional.absent();
    }

    @Override
    public void save(PPHInvoice invoice) {
        String invoiceId = invoice.getInvoiceID();
        // Entries are identified only by ID, so an invoice without one is rejected before the pool
        // is touched.
        Assert.State.isValid(StringUtils.isNotEmpty(invoiceId), "Can't save invoice, invoice Id doesn't exist");

        // Remove dupe if needed.
        Optional<PPHInvoice> sameInvoiceOptional = this.getBy(invoiceId);

        if (sameInvoiceOptional.hasValue()) {
            // List.remove(Object) removes the first element equal to the found invoice, using
            // PPHInvoice's equals.
            _invoicePool.remove(sameInvoiceOptional.getValue());
        }

        _invoicePool.add(invoice);
    }

    @Override
    public void remove(PPHInvoice invoice) {
        // The lookup is by ID, not by reference, so a different instance carrying the same ID
        // removes the stored one.
        String invoiceId = invoice.getInvoiceID();
        Assert.State.isValid(StringUtils.isNotEmpty(invoiceId), "Can't remove invoice, invoice Id doesn't exist");

        // Remove
        Optional<PPHInvoice> sameInvoiceOptional = getBy(invoiceId);
        if (sameInvoiceOptional.hasValue()) {
            _invoicePool.remove(sameInvoiceOptional.getValue());
        }

    }

    @Override
    public void removeDeleted(String invoiceId) {
        Assert.State.isValid(StringUtils.isNotEmpty(invoiceId), "Can't remove invoice, invoice Id doesn't exist");

        Iterator<PPHInvoice> iterator = _invoicePool.iterator();
        while (iterator.hasNext()) {
            PPHInvoice anInvoice = iterator.next();
            String anId = anInvoice.getInvoiceID();
            // Unlike removeById, the scan continues after a hit, so duplicate IDs are all removed.
            if(anId.equals(invoiceId)){
                iterator.remove();
            }
        }
    }

    @Override
    public void removeById(String invoiceId) {
        Assert.State.isValid(StringUtils.isNotEmpty(invoiceId), "Can't remove invoice, invoice Id doesn't exist");

        // Remove
        Optional<PPHInvoice> sameInvoiceOptional = getBy(invoiceId);
        if (sameInvoiceOptional.hasValue()) {
            _invoicePool.remove(sameInvoiceOptional.getValue());
        }

    }

    public void clearAll() {
        _invoicePool.clear();
    }

    @Override
    public List<PPHInvoice> getInvoices() {
        // A read-only live view, so later saves and removals show through it.
        return Collections.unmodifiableList(_invoicePool);
    }

    @Override
    public List<PPHInvoice> getDraftInvoices(IMerchant merchant) {
        List<PPHInvoice> draftInvoiceList = new ArrayList<>();

        for (PPHInvoice anInvoice : _invoicePool) {
            // Both emails must be non-empty and equal, compared case-sensitively. A merchant
            // without a business email therefore gets an empty list.
            boolean isPHinvoiceSuccessful = StringUtils.isNotEmpty(merchant.getBusinessEmail()) &&
                                            StringUtils.isNotEmpty(anInvoice.getMerchant().getEmail()) &&
                                            anInvoice.getMerchant().getEmail().equals(merchant.getBusinessEmail());

            if (Invoice.Status.DRAFT.equals(anInvoice.getStatus()) && isPHinvoiceSuccessful) {
                draftInvoiceList.add(anInvoice);
            }
        }

        return draftInvoiceList;
    }

    @Override
    public void clearAllInvoices() {
        _invoicePool.clear();
    }

    @Override
    public InvoiceIdentity createNewIdentity() {
        // Generate random unused id.
        String newId = generateNextId();
        // Retries until the ID is unused. For example, nextInt returning -42 gives "-42", so IDs
        // may be negative.
        while (getBy(String.valueOf(newId)).hasValue()) {
            newId = generateNextId();
        }

        // The two extra identity fields are left empty for in-memory invoices.
        return new InvoiceIdentity(newId, "", "");
    }

    private String generateNextId() {
        // Generate a number.
        int number = _random.nextInt();
        return String.valueOf(number);
    }
}

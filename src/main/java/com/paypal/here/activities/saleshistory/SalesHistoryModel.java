/*
 * Keeps sales history state as bindable properties. There are four invoice lists, one each for
 * all, paid, pending and saved invoices. There is also one history DTO per type, the selected
 * invoice, the type currently displayed, the merchant's currency and country, and two progress
 * flags. The constructor seeds the lists empty. The update methods swap in a changed invoice by
 * ID, addToCurrentList appends a fetched batch to the list of the displayed type, and
 * getSalesHistory and setSalesHistory route a DTO by type. Each list change builds a new list and
 * sets it instead of editing the stored one.
 */
package com.paypal.here.activities.saleshistory;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.domain.Country;
import com.paypal.here.domain.merchant.SalesHistoryDTO;
import com.paypal.here.domain.shopping.PPHInvoice;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class SalesHistoryModel extends BindingModel {

    public final Property<List<PPHInvoice>> invoiceSummaryList = new Property<List<PPHInvoice>>(
            "INVOICE_SUMMARY_LIST", this);
    public final Property<List<PPHInvoice>> paidInvoiceList = new Property<List<PPHInvoice>>(
            "PAID_INVOICE_SUMMARY_LIST",  this);
    public final Property<List<PPHInvoice>> pendingInvoiceList = new Property<List<PPHInvoice>>(
            "PENDING_INVOICE_SUMMARY_LIST", this);
    public final Property<List<PPHInvoice>> savedInvoiceList = new Property<List<PPHInvoice>>(
            "SAVED_INVOICE_SUMMARY_LIST", this);

    public final Property<SalesHistoryDTO> allSalesHistory = new Property<SalesHistoryDTO>(
            "ALL_SALES_HISTORY", this);
    public final Property<SalesHistoryDTO> paidSalesHistory = new Property<SalesHistoryDTO>(
            "PAID_SALES_HISTORY", this);
    public final Property<SalesHistoryDTO> savedSalesHistory = new Property<SalesHistoryDTO>(
            "SAVED_SALES_HISTORY", this);
    public final Property<SalesHistoryDTO> pendingSalesHistory = new Property<SalesHistoryDTO>(
            "PENDING_SALES_HISTORY", this);

    public final Property<PPHInvoice> selectedInvoice = new Property<PPHInvoice>(
            "SELECTED_INVOICE",  this);

    /**
     * Picks which list addToCurrentList writes to. The constructor leaves it unset, so it must be
     * set before addToCurrentList is called, or the equals call there fails on null.
     */
    public final Property<SalesHistory.Model.InvoiceTypeDisplayed> invoiceTypeCurrentlyDisplayed =
            new Property<SalesHistory.Model.InvoiceTypeDisplayed>("INVOICE_TYPE_DISPLAYED",this);


    public final Property<Currency> merchantCurrency = new Property<Currency>(
            "MERCHANT_CURRENCY", this);
    public final Property<Country> merchantCountry = new Property<Country>(
            "MERCHANT_COUNTRY", this);

    public final Property<Boolean> updatingHistory = new Property<Boolean>(
            "UPDATING_HISTORY", this);

    public final Property<List<PPHInvoice>> deleteList = new Property<List<PPHInvoice>>(
            "DELETE_LIST", this);


    //Tracks whether the invoices are being reloaded
    public final Property<Boolean> reloadingInvoices = new Property<Boolean>(
            "RELOAD_INVOICES", this);


    /**
     * Only the four invoice lists get initial empty values, so the update and append methods can
     * iterate them at once. The DTO properties, the selection and the flags start unset.
     */
    public SalesHistoryModel() {
        super(false);
        tryInitValidation();
        invoiceSummaryList.set(new ArrayList<PPHInvoice>());
        paidInvoiceList.set(new ArrayList<PPHInvoice>());
        pendingInvoiceList.set(new ArrayList<PPHInvoice>());
        savedInvoiceList.set(new ArrayList<PPHInvoice>());
    }

    /**
     * Builds a copy of the all-invoices list in which every entry whose ID equals the given
     * invoice's ID is replaced by that invoice, keeping order. If no ID matches, the invoice is
     * not added and the copy holds the same entries. Each stored invoice needs a non-null ID,
     * because equals is called on the stored ID.
     */
    public void updateAllHistoryInvoice(final PPHInvoice invoice) {
        List<PPHInvoice> updatedHistory = new ArrayList<PPHInvoice>();
        List<PPHInvoice> oldHistory =  invoiceSummaryList.value();

        for (PPHInvoice histInvoice : oldHistory) {
            if (histInvoice.getInvoiceID().equals(invoice.getInvoiceID())) {
                updatedHistory.add(invoice);
            } else {
                updatedHistory.add(histInvoice);
            }
        }
        invoiceSummaryList.set(updatedHistory);
    }

    /**
     * Applies the same replace-by-ID rule as updateAllHistoryInvoice, but to the pending list
     * only.
     */
    public void updatePendingHistoryInvoice(final PPHInvoice invoice) {
        List<PPHInvoice> updatedHistory = new ArrayList<PPHInvoice>();
        List<PPHInvoice> oldHistory =  pendingInvoiceList.value();

        for (PPHInvoice histInvoice : oldHistory) {
            if (histInvoice.getInvoiceID().equals(invoice.getInvoiceID())) {
                updatedHistory.add(invoice);
            } else {
                updatedHistory.add(histInvoice);
            }
        }
        pendingInvoiceList.set(updatedHistory);
    }

    /**
     * Applies the same replace-by-ID rule, to the paid list only.
     */
    public void updatePaidHistoryInvoice(final PPHInvoice invoice) {
        List<PPHInvoice> updatedHistory = new ArrayList<PPHInvoice>();
        List<PPHInvoice> oldHistory =  paidInvoiceList.value();

        for (PPHInvoice histInvoice : oldHistory) {
            if (histInvoice.getInvoiceID().equals(invoice.getInvoiceID())) {
                updatedHistory.add(invoice);
            } else {
                updatedHistory.add(histInvoice);
            }
        }
        paidInvoiceList.set(updatedHistory);
    }

    /**
     * Applies the same replace-by-ID rule, to the saved list only.
     */
    public void updateSavedHistoryInvoice(final PPHInvoice invoice) {
        List<PPHInvoice> updatedHistory = new ArrayList<PPHInvoice>();
        List<PPHInvoice> oldHistory =  savedInvoiceList.value();

        for (PPHInvoice histInvoice: oldHistory) {
            if (histInvoice.getInvoiceID().equals(invoice.getInvoiceID())) {
                updatedHistory.add(invoice);
            } else {
                updatedHistory.add(histInvoice);
            }
        }
        savedInvoiceList.set(updatedHistory);
    }

    /**
     * Appends the batch after the existing entries of the list matching the displayed type. For
     * example, with PAID shown, 20 paid invoices and a batch of 10, the paid list becomes those 30
     * in order. Duplicates are not filtered.
     */
    public void addToCurrentList(List<PPHInvoice> result) {

        List<PPHInvoice> newHistory = new ArrayList<PPHInvoice>();
        SalesHistory.Model.InvoiceTypeDisplayed currentType = invoiceTypeCurrentlyDisplayed.value();
        if (currentType.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)) {
            newHistory.addAll(invoiceSummaryList.value());
            newHistory.addAll(result);
            invoiceSummaryList.set(newHistory);
        }   else if (currentType.equals(SalesHistory.Model.InvoiceTypeDisplayed.PAID)) {
            newHistory.addAll(paidInvoiceList.value());
            newHistory.addAll(result);
            paidInvoiceList.set(newHistory);
        }   else if (currentType.equals(SalesHistory.Model.InvoiceTypeDisplayed.PENDING)) {
            newHistory.addAll(pendingInvoiceList.value());
            newHistory.addAll(result);
            pendingInvoiceList.set(newHistory);
        }   else {
            // This branch handles SAVED and any other type besides ALL, PAID and PENDING.
            newHistory.addAll(savedInvoiceList.value());
            newHistory.addAll(result);
            savedInvoiceList.set(newHistory);
        }
    }

    /**
     * Returns whichever DTO was last stored for the type, which may be null if setSalesHistory was
     * never called for it.
     */
    public SalesHistoryDTO getSalesHistory(SalesHistory.Model.InvoiceTypeDisplayed type) {

        SalesHistoryDTO currentHistory;
        if (type.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)) {
            currentHistory = allSalesHistory.value();
        }   else if (type.equals(SalesHistory.Model.InvoiceTypeDisplayed.PAID)) {
            currentHistory = paidSalesHistory.value();
        }   else if (type.equals(SalesHistory.Model.InvoiceTypeDisplayed.SAVED)) {
            currentHistory = savedSalesHistory.value();
        }   else {
            // Unlike addToCurrentList, the fallback here is the pending history, so any type
            // besides ALL, PAID and SAVED reads pending.
            currentHistory = pendingSalesHistory.value();
        }

        return currentHistory;
    }

    /**
     * Stores the DTO under the type, using the same routing as getSalesHistory, so a value set for
     * a type is the one read back for it.
     */
    public void setSalesHistory(SalesHistoryDTO history, SalesHistory.Model.InvoiceTypeDisplayed type) {
        if (type.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL)) {
            allSalesHistory.set(history);
        }   else if (type.equals(SalesHistory.Model.InvoiceTypeDisplayed.PAID)) {
            paidSalesHistory.set(history);
        }   else if (type.equals(SalesHistory.Model.InvoiceTypeDisplayed.SAVED)) {
            savedSalesHistory.set(history);
        }   else {
            pendingSalesHistory.set(history);
        }
    }
}

/*
 * Holds one page of sales history as Gson fills it: a count, a page number, next and previous page
 * flags, and a wrapped list of invoice summaries read from the "invoice" key. Callers read the
 * list through getInvoiceList, which passes the display type on to the nested InvoiceList. For the
 * ALL type that object removes draft invoices from itself and returns itself; for any other type
 * it returns itself unchanged.
 */
package com.paypal.here.domain.merchant;

import com.google.gson.annotations.SerializedName;
import com.paypal.here.activities.saleshistory.SalesHistory;
import com.paypal.here.domain.helpers.DefaultResponse;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.merchant.sdk.domain.Invoice;

import java.util.ArrayList;
import java.util.List;

public final class SalesHistoryDTO extends DefaultResponse {

    @SerializedName("count")
    private int _count;
    @SerializedName("page")
    private int _page;
    @SerializedName("hasNextPage")
    private boolean _hasNextPage;
    @SerializedName("hasPreviousPage")
    private boolean _hasPreviousPage;
    @SerializedName("invoiceList")
    private InvoiceList _invoiceList;


    public int getCount() {
        return this._count;
    }

    public void setCount(final int count) {
        this._count = count;
    }

    public int getPage() {
        return this._page;
    }

    public void setPage(final int page) {
        this._page = page;
    }

    public boolean hasNextPage() {
        return this._hasNextPage;
    }

    public void setHasNextPage(final boolean hasNextPage) {
        this._hasNextPage = hasNextPage;
    }

    public boolean hasPreviousPage() {
        return this._hasPreviousPage;
    }

    public void setHasPreviousPage(final boolean hasPreviousPage) {
        this._hasPreviousPage = hasPreviousPage;
    }

    /**
     * Returns null when no invoice list was deserialized or set. Otherwise the ALL type filters
     * the stored list in place, so every later call sees the filtered list.
     */
    public InvoiceList getInvoiceList(SalesHistory.Model.InvoiceTypeDisplayed invoiceTypeDisplayed) {
        return this._invoiceList == null ? null : this._invoiceList.getInvoiceList(invoiceTypeDisplayed);
    }

    public void setInvoiceList(final InvoiceList invoiceList) {
        this._invoiceList = invoiceList;
    }

    public static final class InvoiceList {
        @SerializedName("invoice")
        private List<InvoiceSummary> _invoiceList;

        public InvoiceList getInvoiceList(SalesHistory.Model.InvoiceTypeDisplayed invoiceTypeDisplayed) {
            // Calls equals on the argument, so a null display type throws NullPointerException.
            return invoiceTypeDisplayed.equals(SalesHistory.Model.InvoiceTypeDisplayed.ALL) ? filterInvoiceList() : this;
        }

        public List<InvoiceSummary> getInvoicesSummaries() {
            return this._invoiceList;
        }

        public void setInvoice(final List<InvoiceSummary> invoiceList) {
            this._invoiceList = invoiceList;
        }

        /**
         * Builds a new list of every summary whose status is not DRAFT, then swaps it in. For
         * example, three summaries with one draft leave two, and a second call keeps those same
         * two. A null held list or a null status throws NullPointerException.
         */
        public InvoiceList filterInvoiceList() {
            List<InvoiceSummary> invoiceSummaryList = new ArrayList<InvoiceSummary>();
            for (InvoiceSummary invoiceSummary : this._invoiceList) {
                if (!invoiceSummary.getStatus().equals(Invoice.Status.DRAFT))
                    invoiceSummaryList.add(invoiceSummary);
            }
            // Replaces the held list rather than returning a separate object, so this instance and
            // the caller's result are the same filtered list.
            setInvoice(invoiceSummaryList);
            return this;
        }
    }
}

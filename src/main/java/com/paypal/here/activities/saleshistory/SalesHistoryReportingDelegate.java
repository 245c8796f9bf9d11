/*
 * Turns a sales-history user action into a tracking link and sends it to the tracking dispatcher.
 * The link depends on two things: the action, and the invoice filter the model says is currently
 * displayed. A static two-level table, keyed first by action and then by displayed invoice type,
 * is built once by the first constructor call and shared by every later instance. logAction reads
 * the model's current type at call time, looks up the link and hands it to logLink.
 */
package com.paypal.here.activities.saleshistory;

import com.paypal.here.activities.saleshistory.SalesHistory.Model.InvoiceTypeDisplayed;
import com.paypal.here.activities.saleshistory.SalesHistory.Model.SalesHistoryActions;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

import java.util.HashMap;
import java.util.Map;

public class SalesHistoryReportingDelegate {

    /**
     * Read only inside logAction, so the link always reflects whichever invoice type the model
     * holds at the moment of the call.
     */
    private SalesHistoryModel _model;
    private final TrackingServiceDispatcher _trackingDispatcher;
    /**
     * Static, so every delegate shares one table; it stays null until the first constructor runs
     * initLinkMaps.
     */
    private static Map<SalesHistoryActions, Map<InvoiceTypeDisplayed, Links>> _linksMap;

    public SalesHistoryReportingDelegate(final SalesHistoryModel model,
                                         final TrackingServiceDispatcher trackingDispatcher) {
        _model = model;
        _trackingDispatcher = trackingDispatcher;
        // Populates the shared table only on first construction; later instances reuse it
        // unchanged.
        initLinkMaps();
    }

    public void logAction(SalesHistoryActions action)
    {
        InvoiceTypeDisplayed invoiceTypeCurrentlyDisplayed = _model.invoiceTypeCurrentlyDisplayed.value();
        // For example, REPORT_PAID_PRESS while PENDING is displayed resolves to PaidTxnPending. An
        // action with no row makes the first get return null, and the chained get then throws
        // NullPointerException. A displayed type outside the four keys yields null, which is
        // passed to logLink.
        Links link = _linksMap.get(action).get(invoiceTypeCurrentlyDisplayed);
        _trackingDispatcher.logLink(link);
    }

    /**
     * Builds seven rows, one per handled action, each mapping all four displayed types to a Links
     * constant.
     */
    private void initLinkMaps()
    {
        // The null check makes construction after the first one skip the rebuild.
        if (_linksMap == null) {
            Map<InvoiceTypeDisplayed, Links> btnAllLinks = getBtnAllLinks();
            Map<InvoiceTypeDisplayed, Links> btnPaidLinks = getBtnPaidLinks();
            Map<InvoiceTypeDisplayed, Links> btnPendingLinks = getBtnPendingLinks();
            Map<InvoiceTypeDisplayed, Links> btnSavedLinks = getBtnSavedLinks();
            Map<InvoiceTypeDisplayed, Links> btnBackLinks = getBtnBackLinks();
            Map<InvoiceTypeDisplayed, Links> loadingMoreInvoicesLinks = getLoadingMoreInvoicesLinks();
            Map<InvoiceTypeDisplayed, Links> transactionDetailsLinks = getTransactionDetailsLinks();

            _linksMap = new HashMap<SalesHistoryActions, Map<InvoiceTypeDisplayed, Links>>();
            _linksMap.put(SalesHistoryActions.REPORT_ALL_PRESS, btnAllLinks);
            _linksMap.put(SalesHistoryActions.REPORT_PAID_PRESS, btnPaidLinks);
            _linksMap.put(SalesHistoryActions.REPORT_PENDING_PRESS, btnPendingLinks);
            _linksMap.put(SalesHistoryActions.REPORT_SAVED_PRESS, btnSavedLinks);
            _linksMap.put(SalesHistoryActions.BACK_PRESSED, btnBackLinks);
            _linksMap.put(SalesHistoryActions.SHOW_MORE_INVOICES, loadingMoreInvoicesLinks);
            _linksMap.put(SalesHistoryActions.SHOW_INVOICE_DETAILS, transactionDetailsLinks);
        }
    }

    /**
     * Row for SHOW_MORE_INVOICES. Like every row builder below, it returns a new map with ALL,
     * PAID, PENDING and SAVED keys, and the constant's suffix names the displayed type.
     */
    private Map<InvoiceTypeDisplayed, Links> getLoadingMoreInvoicesLinks() {
        Map<InvoiceTypeDisplayed, Links> loadingMoreInvoicesLinks = new HashMap<InvoiceTypeDisplayed, Links>();
        loadingMoreInvoicesLinks.put(InvoiceTypeDisplayed.ALL, Links.RefreshTxnAll);
        loadingMoreInvoicesLinks.put(InvoiceTypeDisplayed.PAID, Links.RefreshTxnPaid);
        loadingMoreInvoicesLinks.put(InvoiceTypeDisplayed.PENDING, Links.RefreshTxnPending);
        loadingMoreInvoicesLinks.put(InvoiceTypeDisplayed.SAVED, Links.RefreshTxnSaved);
        return loadingMoreInvoicesLinks;
    }

    /**
     * Row for SHOW_INVOICE_DETAILS.
     */
    private Map<InvoiceTypeDisplayed, Links> getTransactionDetailsLinks() {
        Map<InvoiceTypeDisplayed, Links> transactionDetailsLinks = new HashMap<InvoiceTypeDisplayed, Links>();
        transactionDetailsLinks.put(InvoiceTypeDisplayed.ALL, Links.DetailsTxnAll);
        transactionDetailsLinks.put(InvoiceTypeDisplayed.PAID, Links.DetailsTxnPaid);
        transactionDetailsLinks.put(InvoiceTypeDisplayed.PENDING, Links.DetailsTxnPending);
        transactionDetailsLinks.put(InvoiceTypeDisplayed.SAVED, Links.DetailsTxnSaved);
        return transactionDetailsLinks;
    }

    /**
     * Row for BACK_PRESSED.
     */
    private Map<InvoiceTypeDisplayed, Links> getBtnBackLinks() {
        Map<InvoiceTypeDisplayed, Links> btnBackLinks = new HashMap<InvoiceTypeDisplayed, Links>();
        btnBackLinks.put(InvoiceTypeDisplayed.ALL, Links.BackTxnAll);
        btnBackLinks.put(InvoiceTypeDisplayed.PAID, Links.BackTxnPaid);
        btnBackLinks.put(InvoiceTypeDisplayed.PENDING, Links.BackTxnPending);
        btnBackLinks.put(InvoiceTypeDisplayed.SAVED, Links.BackTxnSaved);
        return btnBackLinks;
    }

    /**
     * Row for REPORT_ALL_PRESS; the prefix is the pressed button and the suffix is the type shown
     * when it was pressed.
     */
    private Map<InvoiceTypeDisplayed, Links> getBtnAllLinks() {
        Map<InvoiceTypeDisplayed, Links> btnAllLinks = new HashMap<InvoiceTypeDisplayed, Links>();
        btnAllLinks.put(InvoiceTypeDisplayed.ALL, Links.AllTxnAll);
        btnAllLinks.put(InvoiceTypeDisplayed.PAID, Links.AllTxnPaid);
        btnAllLinks.put(InvoiceTypeDisplayed.PENDING, Links.AllTxnPending);
        btnAllLinks.put(InvoiceTypeDisplayed.SAVED, Links.AllTxnSaved);
        return btnAllLinks;
    }

    /**
     * Row for REPORT_PAID_PRESS.
     */
    private Map<InvoiceTypeDisplayed, Links> getBtnPaidLinks() {
        Map<InvoiceTypeDisplayed, Links> btnPaidLinks = new HashMap<InvoiceTypeDisplayed, Links>();
        btnPaidLinks.put(InvoiceTypeDisplayed.ALL, Links.PaidTxnAll);
        btnPaidLinks.put(InvoiceTypeDisplayed.PAID, Links.PaidTxnPaid);
        btnPaidLinks.put(InvoiceTypeDisplayed.PENDING, Links.PaidTxnPending);
        btnPaidLinks.put(InvoiceTypeDisplayed.SAVED, Links.PaidTxnSaved);
        return btnPaidLinks;
    }

    /**
     * Row for REPORT_PENDING_PRESS.
     */
    private Map<InvoiceTypeDisplayed, Links> getBtnPendingLinks() {
        Map<InvoiceTypeDisplayed, Links> btnPendingLinks = new HashMap<InvoiceTypeDisplayed, Links>();
        btnPendingLinks.put(InvoiceTypeDisplayed.ALL, Links.PendTxnAll);
        btnPendingLinks.put(InvoiceTypeDisplayed.PAID, Links.PendTxnPaid);
        btnPendingLinks.put(InvoiceTypeDisplayed.PENDING, Links.PendTxnPending);
        btnPendingLinks.put(InvoiceTypeDisplayed.SAVED, Links.PendTxnSaved);

        return btnPendingLinks;
    }

    /**
     * Row for REPORT_SAVED_PRESS.
     */
    private Map<InvoiceTypeDisplayed, Links> getBtnSavedLinks() {
        Map<InvoiceTypeDisplayed, Links> btnSavedLinks = new HashMap<InvoiceTypeDisplayed, Links>();
        btnSavedLinks.put(InvoiceTypeDisplayed.ALL, Links.SavedTxnAll);
        btnSavedLinks.put(InvoiceTypeDisplayed.PAID, Links.SavedTxnPaid);
        btnSavedLinks.put(InvoiceTypeDisplayed.PENDING, Links.SavedTxnPending);
        btnSavedLinks.put(InvoiceTypeDisplayed.SAVED, Links.SavedTxnSaved);
        return btnSavedLinks;
    }
}

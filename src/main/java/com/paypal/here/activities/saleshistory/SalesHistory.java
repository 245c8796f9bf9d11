/*
 * Declares the sales-history screen's contract as nested interfaces: a model holding its event and
 * filter enums, a presenter, a navigation controller and a view. SalesHistoryController implements
 * Controller and builds the SalesHistoryView and SalesHistoryPresenter. It forwards page requests,
 * back presses and activity results to the presenter.
 */
package com.paypal.here.activities.saleshistory;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.OnPageSwipeListener;
import com.paypal.here.domain.invoicing.InvoiceSummary;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;

public interface SalesHistory {

    public interface Model{
        /**
         * Event types passed between the screen's MVP pieces: detail and list fetches, back
         * presses, the report tabs, deleting items and hiding action mode.
         */
        enum SalesHistoryActions implements EventType {
            SHOW_INVOICE_DETAILS,
            SHOW_MORE_INVOICES,
            GET_INVOICE_DETAILS,
            GET_ALL_INVOICES,
            GET_PAID_INVOICES,
            GET_PENDING_INVOICE,
            GET_SAVED_INVOICES,
            BACK_PRESSED,
            REPORT_ALL_PRESS,
            REPORT_PAID_PRESS,
            REPORT_PENDING_PRESS,
            REPORT_SAVED_PRESS,
            DELETE_ITEMS, HIDE_ACTION_MODE
        }

        /**
         * Which invoice filter the list currently shows.
         */
        enum InvoiceTypeDisplayed {
            ALL, SAVED, PENDING, PAID
        }
    }

    interface Presenter extends IPresenter<View>, OnPageSwipeListener {
        void loadSavedHistory();
        void loadInvoiceDetails(String invoiceID, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> defaultResponseHandler);
        void onBackPressed();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void showPage(SalesHistoryPages page);
    }

    interface Controller extends NavigationController {
        public void showTransactionDetails(InvoiceSummary invoiceSummary);
        public void showPage(SalesHistoryPages salesHistoryPage);
        /**
         * The boolean variant only reports whether invoices were reloaded; SalesHistoryController
         * turns true into RESULT_OK for the calling activity.
         */
        public void onBackPressed(boolean didRefreshInvoices);
        public void onBackPressed();
    }

    interface View extends IView {
        public void setOnPageChangeListener(OnPageSwipeListener listener);
        public void updateSalesHistoryList();
        public void showErrorDialog(String message);
        public void showProgressDialog(int message);
        public void showFetchHistoryDialog();
        public void resetActionMode();
        public void showPage(SalesHistoryPages page);
        public void hideLoadingDialog();
    }


}

/*
 * Declares the contract for the sales activity screen: a Controller that either opens other
 * screens or shows sections in place, a Presenter that turns user actions into controller and view
 * calls, and a View that renders balance, recent activity and the current section.
 */
package com.paypal.here.activities.salesactivity;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.invoicing.InvoiceDetails;

public interface SalesActivity {

    /**
     * The goTo calls open other screens. The show calls display a section inside this screen, and
     * only the tablet controller acts on them.
     */
    public interface Controller extends NavigationController {

        void onBackPressed();

        void goToTransferFunds();

        void goToSalesHistory();

        void goToSalesDetail();

        void goToSalesReports();

        void showAllSalesHistory();

        void showSavedSalesHistory();

        void showPendingSalesHistory();

        void showPaidSalesHistory();

        void showSalesReports();

    }


    /**
     * The handle calls lead to other screens, while the pressed calls switch the section shown in
     * place.
     */
    public interface Presenter extends IPresenter<View> {

        void handleTransferFundsPressed();

        void handleSalesHistoryPressed();

        void handleSalesReportsPressed();

        void handleRecentActivityPressed(InvoiceDetails summary);

        void onSalesHistoryAllPressed();

        void onSalesHistorySavedPressed();

        void onSalesHistoryPendingPressed();

        void onSalesHistoryPaidPressed();

        void onSalesReportsPressed();

        /**
         * Cancels outstanding sales history searches; it is called before leaving the screen.
         */
        void stopAllInvoiceRequests();
    }

    public interface View extends IView {

        /**
         * Event types for the main actions on the screen.
         */
        enum SalesActivityActions implements EventType {SALES_HISTORY_PRESSED, TRANSFER_FUNDS_PRESSED, RECENT_ACTIVITY_PRESSED}

        /**
         * The mode decides whether the presenter loads recent activity (SinglePane) or opens the
         * paid history section (MultiPane).
         */
        enum Mode {SinglePane, MultiPane}

        void showBalance();

        void hideBalance();

        void showWithdrawButton();

        void hideWithdrawButton();

        void updateBalanceDisclaimer(String disclaimer);

        void updateRecentActivityList();

        void onSalesHistoryAll();

        void onSalesHistorySaved();

        void onSalesHistoryPending();

        void onSalesHistoryPaid();

        void onSalesReportSelected();

        Mode getMode();

        /**
         * Turns the sales reports section on or off to match the merchant's permission.
         */
        void toggleMerchantReports(boolean enabled);
    }
}

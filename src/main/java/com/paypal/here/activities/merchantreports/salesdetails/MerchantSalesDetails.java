package com.paypal.here.activities.merchantreports.salesdetails;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Contract for the sales details screen, grouping its view, presenter and controller interfaces.
 */
public class MerchantSalesDetails
{

    /**
     *  The IView Interface.
     */
    public interface View extends IView
    {
        /**
         * Dismiss activity indicator dialog
         */
        public void dismissDialog();

        /**
         * Show waiting dialog
         */
        public void showGenerateReportDialog();

        /**
         * Show Network error dialog
         */
        public void showRetryRequestDialog();

        /**
         * Sets the network request counter.
         */
        public void setWaitingRequestCount(int count);


        /**
         * Enum representing all view actions aimed for the Controller.
         */
        enum MerchantSalesDetailsActions implements EventType
        {
            /**
             * User clicked on SalesDetails Sales Order.
             */
            EMPLOYEE_SELECTED,

            /**
             * User clicked on Retry button in Error dialog
             */
            RETRY
        }
    }


    /**
     * The IPresenter
     */
    public interface Presenter extends IPresenter<MerchantSalesDetails.View>
    {
        /**
         * The presenter starts the three report requests here and calls it again on RETRY.
         */
        void initModel();
    }


    /**
     * The navigation controller
     */
    public interface Controller extends NavigationController
    {

        /**
         * Goes to a user sales report screen
         */
        void goToUserReport();
        /**
         * The implementation cancels pending report network calls before leaving the screen.
         */
        void goBack();
    }
}

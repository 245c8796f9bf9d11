/*
 * Declares the contract for the cash tender screen. The controller navigates to the thank-you
 * screen, the presenter handles the next step, and the view raises next and open-register events
 * and switches cash entry on or off.
 */
package com.paypal.here.activities.cash;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface PaymentCash {
    public static interface Controller extends NavigationController {
        /**
         * emailReceipt reaches the thank-you activity as its receipt-sent extra.
         */
        public void gotoThankYou(boolean emailReceipt);
    }

    public static interface Presenter extends IPresenter<View> {
        public void processNextEvent();
    }

    public static interface View extends IView {
        public enum PaymentCashActions implements EventType {
            NEXT_PRESSED, OPEN_REGISTER_PRESSED
        }
        
        public void disableCashReceived();
        
        public void enableCashReceived();
    }
}

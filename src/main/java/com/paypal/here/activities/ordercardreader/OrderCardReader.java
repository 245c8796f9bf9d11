/*
 * Groups the contracts of the order-card-reader screen: the view reports a single
 * contact-customer-service action, and the controller opens the matching dialog.
 */
package com.paypal.here.activities.ordercardreader;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class OrderCardReader {

    public interface View extends IView {

        public static enum ViewActions implements EventType {
            /**
             * Raised by the view's button click; the presenter matches on it to call
             * launchCustomerServiceDialog.
             */
            CONTACT_CUSTOMER_SERVICE_PRESSED
        }
    }

    public interface Presenter extends IPresenter<View> {

    }

    public interface Controller extends NavigationController {

        void launchCustomerServiceDialog();
    }
}

/*
 * MVP contracts for the post-transaction screen: the presenter takes the two button presses, the
 * view refreshes its buttons and status, and the controller performs navigation.
 */
package com.paypal.here.activities.thankyou;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * MVP interfaces for the ThankYou screen.
 */
public class ThankYou {
    public interface Presenter extends IPresenter<View> {
        void onNextOrderPressed();
        void onAddCustomerInfoPressed();
    }

    public interface View extends IView {
        void resetOptionButtons();
        void updateWithTransactionStatus();
    }

    public interface Controller extends NavigationController {
        void goToChargeScreen();
        void goToAddCustomerInfo();
    }
}

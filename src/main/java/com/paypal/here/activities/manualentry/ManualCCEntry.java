/*
 * Declares the three contracts for the manual card entry screen: the presenter bound to its view,
 * the navigation controller it calls back, and the view with the events it raises.
 */
package com.paypal.here.activities.manualentry;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ManualCCEntry {

    interface Presenter extends IPresenter<View> {
    }

    interface Controller extends NavigationController {
        void checkForLocation();

        void goToAddTips();
    }

    interface View extends IView {
        /**
         * The presenter reacts to CLEAR_PRESSED and NEXT_BUTTON_CLICKED.
         */
        enum Events implements EventType {
            CC_NUMBER_ALERT, NEXT_BUTTON_CLICKED, CLEAR_PRESSED;
        }

        void showExpirationDateDialog();
        void showRiskEducationNotification();

        /**
         * Callers pass a string resource id, such as R.string.AmExNotAccepted.
         */
        void launchToast(int resourceId);
    }

}

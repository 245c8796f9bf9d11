/*
 * Declares the contract for the check-in settings screen: a controller that can open the
 * how-it-works screen, a presenter bound to the view, and the two actions the view reports to the
 * presenter.
 */
package com.paypal.here.activities.checkinsettings;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface CheckinSettings {
    interface Controller extends NavigationController {
        void goToHowItWorks();
    }

    interface Presenter extends IPresenter<View> {
    }

    interface View extends IView {

        public enum CheckinSettingsActions implements EventType {
            HOW_IT_WORKS_PRESSED,
            CHECKIN_TOGGLED
        }
    }
}

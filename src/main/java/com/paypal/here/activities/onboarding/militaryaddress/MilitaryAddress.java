/*
 * Declares the contracts for the military-address notice screen: a controller that can advance to
 * the next screen on top of base navigation, and a presenter bound to a plain view.
 */
package com.paypal.here.activities.onboarding.militaryaddress;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Military Address Interface Definition
 */
public interface MilitaryAddress {
    public static interface Controller extends NavigationController {
        public void goToNextScreen();
    }

    public interface Presenter extends IPresenter< IView > {
    }
}

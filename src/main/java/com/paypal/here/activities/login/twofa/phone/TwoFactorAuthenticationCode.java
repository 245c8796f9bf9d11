/*
 * Declares the contracts for the identifier-choice step of two-factor login: a controller that
 * opens code entry or cancels the login, a view that shows alerts and messages, and a presenter
 * bound to that view.
 */
package com.paypal.here.activities.login.twofa.phone;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface TwoFactorAuthenticationCode {

    public interface Controller extends NavigationController {

        void goTo2FAEntry();

        void cancel2FALogin();
    }

    public interface View extends IView {
        void showNoNetworkAvailableAlert();
        void showNotification(int res);
    }


    public interface Presenter extends IPresenter<TwoFactorAuthenticationCode.View> {

    }
}

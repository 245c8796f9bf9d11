package com.paypal.here.activities.login.twofa.entry;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Groups the view, controller and presenter contracts for the two-factor code entry screen. The
 * view reports errors, and the controller ends the screen by logging in, cancelling or going to
 * resend the code.
 */
public interface TwoFactorAuthenticationEntry {

    public interface View extends IView
    {
        void showNoNetworkAvailableAlert();
        
    	/**
    	 * The presenter passes a string resource id here, not a numeric error code.
    	 */
    	void showNotification(int errorCode);
    }


    public interface Controller extends NavigationController
    {
		void loginUser();

		void cancel2FALogin();

        void goToResendPhoneNumber();
    }

    public interface Presenter extends IPresenter<View>
    {

    }

}

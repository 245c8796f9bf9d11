/*
 * Declares the session-timeout MVP contract: a controller that can open two-factor authentication
 * from an authentication response, a presenter started with a callback, and a view that shows
 * login prompts, login progress, a no-network alert and notifications.
 */
package com.paypal.here.handlers.error;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;

public interface SessionTimeout {

	public interface Controller extends NavigationController {
		void goToTwoFactorAuthentication(AuthenticationResponseDTO dto);
	}

	interface Presenter extends IPresenter<View> {
		/**
		 * The callback passed in is the one the generic error presenter holds, so the login
		 * outcome reaches the original requester.
		 */
		public void handleSessionTimeout(GenericCallBack callBackHandler);
	}

	interface View extends IView {

		/**
		 * Event types the view raises for its presenter.
		 */
		public enum Actions implements EventType {
			EMAIL_LOGIN_CLICKED, PIN_LOGIN_CLICKED, LOGIN_CANCELED, REQUEST_TIMEOUT
		}

		public void showLoginProgressDialog(LoginType loginType);


		public void hideLoginProgressDialog();

		public void launchLoginDialog();

		public void showNoNetworkAvailableAlert();

		public void showNotification(int messageResourceId);
	}



}

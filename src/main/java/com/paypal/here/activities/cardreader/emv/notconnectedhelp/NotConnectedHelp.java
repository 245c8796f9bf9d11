/*
 * Declares the three roles of the card reader help screen: the controller handles navigation, the
 * view shows a title and the customer-service dialog, and the presenter turns the screen's clicks
 * into view or controller calls.
 */
package com.paypal.here.activities.cardreader.emv.notconnectedhelp;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public interface NotConnectedHelp {

	interface Controller extends NavigationController {

		/**
		 * Implemented by opening the system Bluetooth settings screen; page scripts reach it
		 * through the web bridge.
		 */
		void goToBluetoothSettings();

		void onCancel();
	}

	interface View extends IView {

		void showCustomerServiceDialog(IMerchant merchant, TrackingServiceDispatcher trackingServiceDispatcher);

		void setTitle(String title);
	}

	interface Presenter extends IPresenter<View> {

		void onContactCustomerServiceClicked();

		void onCancelClicked();
	}
}

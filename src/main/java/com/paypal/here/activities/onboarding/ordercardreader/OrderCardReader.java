/*
 * Declares the three contracts of the order-card-reader screen: the presenter takes the order-now
 * and order-later actions, and the controller turns each into navigation to a fulfillment screen,
 * while the view adds nothing to IView.
 */
package com.paypal.here.activities.onboarding.ordercardreader;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface OrderCardReader {

	public interface Controller extends NavigationController {
		/**
		 * Navigate to the onboarding fulfillment screen
		 */
		public void showOrderNow();

		/**
		 * Navigate to the onboarding fulfillment confirmation screen
		 */
		public void showOrderLater();
	}

	public interface Presenter extends IPresenter<View> {

		public void doOrderNow();

		public void doOrderLater();
	}

	public interface View extends IView {
	}
}

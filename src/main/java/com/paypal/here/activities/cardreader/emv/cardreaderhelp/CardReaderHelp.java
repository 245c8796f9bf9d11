/*
 * Declares the contract of the card reader help screen: the view raises the single CONTACT_HELP
 * event, the presenter reacts to it, and the controller opens the customer service options.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface CardReaderHelp
{
	public interface Presenter extends IPresenter<View>
	{}

	public interface View extends IView
	{
		public enum CardReaderHelpActions implements EventType
		{
			CONTACT_HELP
		};
	}

	public interface Controller extends NavigationController
	{
		void showCustomerServiceOptions();
	}

}

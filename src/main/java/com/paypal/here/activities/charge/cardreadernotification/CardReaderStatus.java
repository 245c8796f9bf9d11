/*
 * Declares the contracts of the card reader status screen. The view offers one setup method per
 * reader state, the presenter receives cancel and action clicks from it, and the controller
 * performs the navigation those clicks lead to.
 */
package com.paypal.here.activities.charge.cardreadernotification;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class CardReaderStatus {
	public interface Controller extends NavigationController {
		
		void showCardReaderSummary();
		
		void showHowToPairAndConnect();

		void showContactCustomerSupport();

		void showOrderCardReader();

		void showHelpWithTransactions();

		void showUpgrade();
		
		void showAudioSupportAndHelp();

		void finish();

	}

	public interface Presenter extends IPresenter<View> {

		void onCancelPressed();
		
		void handleStatusActionClick(View.CardReaderStatusActions action);
	}

	public interface View extends IView {

		void setupForEmvNotConnected();

		void setupForEmvConnected(int percentageCharge, boolean isSwitchOption);

		void setupForEmvNeedsCharge(int percentageCharge, boolean isSwitchOption);

		void setupForEmvNeedsUpdate(int percentageCharge, boolean isSwitchOption);

		/**
		 * The audio presenter passes true for isSwitchOption when more than one card reader is
		 * connected.
		 */
		void setupForAudioConnected(boolean isSwitchOption);

		void setupForAudioNotConnected();

		void setupForNotSupported(boolean isSwitchOption);
		
		void clearLinks();

		/**
		 * The presenter turns each action into a controller call, except SHOW_SWITCHING_READERS,
		 * which goes to the card reader service.
		 */
		public enum CardReaderStatusActions {
			CONTACT_SUPPORT,
			ORDER_NEW_READER,
			HELP_WITH_TRANSACTIONS,
			HOW_TO_PAIR,
			UPDATE,
			SUPPORT_AND_HELP,
			SHOW_SWITCHING_READERS,
			ABOUT_YOUR_READER;
			
		}
	}

}

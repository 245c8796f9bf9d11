/*
 * Defines the contracts of the side navigation menu. The controller owns lifecycle forwarding and
 * one navigation action per menu entry. The presenter can close the menu and receive the current
 * sale amount. The view can show the logout dialog, build the menu with or without the
 * sales-activity entry, and show or hide business info. Presses on menu entries are modelled as
 * event types.
 */
package com.paypal.here.activities.navmenu;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Interface defining the various actions and functions of the Nav Menu for the Main 
 * activity screens and what the head of each is, 
 *
 */
public interface NavMenu {

	/**
	 * Lifecycle methods mirror the hosting screen's callbacks. initComponents returns the menu's
	 * root view so the host can embed it.
	 */
	public interface Controller extends NavigationController{
		android.view.View initComponents();
		void onStart();
		void onResume();
		void onPause();
		void onStop();
		void goToBusinessInfo();
		void goToSalesActivity();
		void logout();
		void goToManageItems();
		void goToSettings();
		void goToSupportAndHelp();
        /**
         * Spelled with a lower-case "to", unlike its sibling methods; implementers must match that
         * name exactly.
         */
        void gotoSalesReports();
		void goToLegalAgreements();
		void goToCardReaders();
		void goToThirdPartyApp(String returnUrl);
		
		void toggleNavSlide();
	}
	
	public interface Presenter extends IPresenter<View>{
	    void closeNavMenu();
		/**
		 * The amount is a boxed Double, the same type as the currentSaleAmount property in
		 * NavMenuModel.
		 */
		void setCurrentSaleAmount(Double saleAmount);
	}
	
	public interface View extends IView{
		void launchLogoutDialog();
		void initNavMenuWithoutSalesActivity();
		void initNavMenu();
		void showBusinessInfo();
		public void hideBusinessInfo();
		
		/**
		 * One event type per tappable menu entry, raised by the view for the presenter to handle.
		 */
		public enum NavMenuActions implements EventType{
			SALES_ACTIVITY_PRESSED,
			MANAGE_ITEM_PRESSED,
			SETTINGS_PRESSED,
			SUPPORT_HELP_PRESSED,
			LOGOUT_PRESSED,
			SIGNOUT_PRESSED,
			LEGAL_AGREEMENTS_PRESSED,
			CARD_READERS_PRESSED,
			BUSINESS_INFO_PRESSED,
			CURRENT_SALE_PRESSED, 
			SALES_REPORTS_PRESSED,
		}
	}
}

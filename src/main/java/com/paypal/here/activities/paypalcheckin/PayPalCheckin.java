/*
 * Declares the model-view-presenter contracts for the PayPal check-in screen. View covers refresh
 * animation, the disabled-location and disable-check-in displays, and the customer list, and names
 * the event types it raises. Presenter takes lifecycle and check-in menu callbacks plus commands
 * to charge or remove the active customer. Controller takes navigation-level work such as the
 * merchant logo check, switching the active customer, handling disabled location, and moving on to
 * the thank-you screen.
 */
package com.paypal.here.activities.paypalcheckin;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.merchant.MerchantContext;
import com.paypal.merchant.sdk.domain.CheckedInClient;

public interface PayPalCheckin {

    public interface View extends IView {

        /**
         * Event types the view raises for the presenter: changing, removing or refreshing the
         * active customer and turning location on or hiding it.
         */
        enum PayPalCheckinActions implements EventType {
            ACTIVE_CUTOMER_CHANGED, REFRESH, ENABLE_LOCATION, HIDE_LOCATION, REMOVE_ACTIVE_CUSTOMER
        }

        boolean isRefreshShowing();

        void stopRefreshAnimation();

        void startRefreshAnimation();

        void setUpCheckinLocationDisabledView();

        void showDisableCheckin();

        void showDisableCheckinProgress();

        void displayOrHideCustomerList();
    }

    public interface Presenter extends IPresenter<View> {

        /**
         * These lifecycle methods are redeclared from IPresenter so they are listed as part of
         * this screen's contract.
         */
        @Override
        void onResume();

        @Override
        void onPause();

        void onCloseCheckinMenu();

        void onCheckInMenuOpen();

        void onCheckInMenuClosed();

        void completeChargeActiveCustomer();

        void removeActiveCustomer();
    }

    public interface Controller extends NavigationController {

        /**
         * Takes both the merchant and its context so the implementation can check the logo and
         * update the context's note flags together.
         */
        void onCheckMerchantLogo(IMerchant iMerchant, MerchantContext merchantContext);

        void onChangeActiveCustomer(CheckedInClient checkedInClient);

        void handleDisabledLocation();

        void hideCheckInLoadingDialog();

        void toggleNavSlide();

        void goToThankyou();
    }
}

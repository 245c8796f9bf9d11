package com.paypal.here.activities.onboarding.cardreadermailer;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Contract of the free card reader mailer: the merchant picks one of the addresses on file and
 * orders the reader sent there, or declines it.
 */
public interface CardReaderMailer {

    interface Controller extends NavigationController {

        /**
         * Opens the address list; the pick comes back through Presenter.onAddressSelected.
         */
        void goToSelectDifferentAddress();

        void showOrderProgress(boolean show);

        void showOrderError(String message);

        /**
         * Leaves the mailer once the reader is ordered or declined; each flow goes on its own way.
         */
        void goToNextScreen();
    }

    interface Presenter extends IPresenter<View> {

        void onAddressSelected(String address, String addressId);
    }

    interface View extends IView {
    }
}

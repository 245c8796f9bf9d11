/*
 * Defines the MVP contract for the support and help screen. The presenter receives list clicks,
 * tells the view which entry to highlight and tells the controller where to go. The view also
 * hides learn-more and opens the contact dialog. The controller is implemented by the activity
 * and, on tablets, by a multi-pane delegate.
 */
package com.paypal.here.activities.supportandhelp;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

public interface SupportAndHelp {

    public interface View extends IView {
        void hideLearnMore();

        /**
         * Launch the customer service dialog to the user currently logged in
         * @param merchant - the merchant to reach the service for
         * @param dispatcher - the dispatcher used for reporting
         */
        void launchContactCustomerSupport(final IMerchant merchant, TrackingServiceDispatcher dispatcher);

        void onTopFaqsSelected();

        void onBusinessSetupSelected();

        void onTakingPaymentsSelected();

        void onLegalAgreementsSelected();
    }

    public interface Presenter extends IPresenter<SupportAndHelp.View> {

        void onTopFaqsClicked();

        void onBusinessSetupClicked();

        void onTakingPaymentsClicked();

        void onLegalAgreementsClicked();

        void onContactCustomerServiceClicked();

        void onSendFeedbackClicked();

        void onLearnMoreClicked();
    }

    public interface Controller extends NavigationController {

        void goToTopFaqs();

        void goToBusinessSetup();

        void goToTakingPayments();

        void goToLegalAgreements();

        void launchSendFeedback();

        /**
         * Opens the section requested by the launching intent, or a default one where the
         * implementation picks it.
         */
        void launchToSpecificSection();

        void goToLearnMoreForCountry(final String countryCode);
    }
}

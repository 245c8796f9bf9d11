package com.paypal.here.activities.settings;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Contract tying the settings screen's controller, view and presenter together.
 */
public interface Settings {
    /**
     * On phones these calls start activities. On tablets, SettingsControllerMultiPane swaps
     * fragments inside one pane instead.
     */
    interface Controller extends NavigationController {
        /**
         * Display the Tax settings page.
         */
        void goToTax();

        /**
         * Display the Tipping settings page.
         */
        void goToTipping();

        /**
         * Display the Checkin settings page.
         */
        void goToCheckin();

        /**
         * Display the Printer settings page.
         */
        void goToPrinterDrawer();

        /**
         * Display the Signature settings page.
         */
        void goToSignature();

        /**
         * Go to the multi user setup page.
         */
        void goToMultiUserSetup();

        /**
         * Initialize the settings component
         */
        void setup();
    }

    interface View extends IView {
        void onTaxSelected();

        void onTipSelected();

        void onPrintersSelected();

        void onSignatureSelected();

        void refreshTaxRate();

        /**
         * Events raised by the view. SettingsPresenter.processViewEvent acts only on
         * DISCOUNT_SWITCHED, CHECKIN_PRESSED and MANAGE_USERS.
         */
        enum SettingsActions implements EventType {
            TIPPING_PRESSED, CHECKIN_PRESSED, PRINTER_DRAWER_PRESSED, SIGNATURE_PRESSED,
            DISCOUNT_SWITCHED, TAX_PRESSED, MANAGE_USERS
        }
    }

    interface Presenter extends IPresenter<View> {

        /**
         * User has indicated they want to set a signature for transactions.
         */
        void setSignatureEnabled(boolean enabled);

    }
}

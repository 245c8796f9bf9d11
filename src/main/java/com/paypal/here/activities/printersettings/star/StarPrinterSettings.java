package com.paypal.here.activities.printersettings.star;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Printer settings screen binding contracts
 */
public interface StarPrinterSettings {

    /**
     * The Controller for the StarPrinterSettings activity
     */
    public static interface Controller extends NavigationController {
        // No specific usages for this Controller yet
    }

    /**
     * The Presenter for the StarPrinterSettings Screen
     */
    public static interface Presenter extends IPresenter<View> {

        /**
         * Confirm the cash drawer is setup correctly
         */
        public void confirmCashDrawerSetup();

    }

    /**
     * The View for the printer settings screen
     */
    public static interface View extends IView {

        /**
         * Brings up a dialog telling that the cash drawer can't be opened
         */
        public void launchCashDrawerNotAllowedDialog();

        /**
         * Defines all possible actions that are available in this Activity
         */
        public static enum StarPrinterSettingsActions implements EventType {
            // button clicked
            REGISTER_TOGGLE_PRESSED,
            /**
             * Raised both when a tapped printer becomes the main printer and when the current main
             * printer is tapped again and cleared. The view has already put the result, possibly
             * null, in the model.
             */
            MAIN_PRINTER_SELECTED,
            /**
             * Raised by the open register button. The presenter checks the main printer before it
             * opens the drawer.
             */
            OPEN_REGISTER_PRESSED
        }

    }

}

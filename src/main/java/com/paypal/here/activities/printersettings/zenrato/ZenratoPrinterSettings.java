/*
 * Groups the view, controller and presenter contracts for the Zenrato printer settings screen. The
 * view raises MAIN_PRINTER_SELECTED after the user taps a printer row, and the presenter responds
 * by saving the model's main printer as the service's default printer.
 */
package com.paypal.here.activities.printersettings.zenrato;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ZenratoPrinterSettings {
    public static interface View extends IView {
        public static enum ZenratoPrinterSettingsActions implements EventType {
            MAIN_PRINTER_SELECTED
        }
    }

    public static interface Controller extends NavigationController {

    }

    public static interface Presenter extends IPresenter<View> {
    }

}

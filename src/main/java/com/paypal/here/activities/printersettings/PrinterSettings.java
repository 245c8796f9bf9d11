/*
 * Groups the three MVP contracts of the printer settings screen. The Controller opens the Star or
 * Zenrato settings screens, the Presenter confirms the printing setup and refreshes the shown
 * default printer, and the View raises PrinterSettingsActions events and renders that printer.
 */
package com.paypal.here.activities.printersettings;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.Printer;

public interface PrinterSettings {
    //Controller interface
    public interface Controller extends NavigationController {
        public void goToStar();
        public void goToZenrato();
    }

    //Presenter interface
    public interface Presenter extends IPresenter<PrinterSettings.View> {
        public void confirmPrinterSetup();
        public void refreshPrinterSelection();
    }

    //View Interface
    public interface View extends IView {

        /**
         * The presenter routes INCROSS_PRINTER_PRESSED to goToZenrato.
         */
        enum PrinterSettingsActions implements EventType {
            PRINTER_TOGGLE_PRESSED,
            STAR_PRINTER_PRESSED,
            INCROSS_PRINTER_PRESSED
        }

        /**
         * Receives the current default printer, which may be null when none is set.
         */
        public void refreshPrinterSelction(Printer printer);
    }

}

/*
 * Drives the Star printer settings screen. On start it fills the model from the printing service
 * and begins a timed printer scan. It then turns view events into printing service calls and
 * tracking link reports. Toggling the cash drawer saves the model's flag, and selecting a printer
 * saves the model's main printer as the default. Opening the drawer works only when the main
 * printer passes the service's cash register check; otherwise the view shows an error dialog.
 * confirmCashDrawerSetup is the exit check that clears the flag when no valid drawer is set up.
 */
package com.paypal.here.activities.printersettings.star;

import android.os.Handler;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.MyApp;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.Printer;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;

import java.util.HashMap;

public class StarPrinterSettingsPresenter extends
        AbstractPresenter<StarPrinterSettings.View, StarPrinterSettingsModel, StarPrinterSettings.Controller>
                implements StarPrinterSettings.Presenter, FPTIInstrumentation {

    //this constant is in milliseconds
    private static final int SCAN_TIME = 30000;

    private final PrintingService _printingService;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;


    protected StarPrinterSettingsPresenter(final StarPrinterSettingsModel model, final StarPrinterSettings.View view,
            final StarPrinterSettings.Controller controller, final PrintingService printService, final TrackingServiceDispatcher trackingServiceDispatcher) {
        super(model, view, controller);
        this._printingService = printService;
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    @Override
    public void initComponents() {
        // Must run before scanForPrinters: the controller's printerFoundEvent puts into this map,
        // and the view reads it.
        _model.printerMap.set(new HashMap<String, Printer>());
        _model.cashRegisterEnabled.set(_printingService.isCashRegisterEnabled());
        _model.mainPrinter.set(_printingService.getDefaultPrinter());

        scanForPrinters();
    }

    @Override
    public void modelChanged(final ModelChangeEvent event) {

    }

    @Override
    public void processViewEvent(final ViewEvent event) {
        EventType type = event.type;
        // Event types other than the three listed actions are ignored.
        if (type.equals(StarPrinterSettings.View.StarPrinterSettingsActions.REGISTER_TOGGLE_PRESSED)) {
            handleCashRegisterEnable();
        } else if(type.equals(StarPrinterSettings.View.StarPrinterSettingsActions.MAIN_PRINTER_SELECTED)){
            setMainPrinter();
        } else if (type.equals(StarPrinterSettings.View.StarPrinterSettingsActions.OPEN_REGISTER_PRESSED)) {
            handleCashRegisterOpen();
        }
    }

    /*
     * Performs a scan of available printers for a set amount of time, when it completes
     * the scanning flag of the model is cleared
     */
    private void scanForPrinters() {
        _model.scanning.set(true);
        getAvailablePrinters();
        // The Handler is tied to the calling thread's looper. After SCAN_TIME (30000 ms) the
        // runnable only clears the scanning flag; it does not itself stop the service's discovery.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                _model.scanning.set(false);
            }
        }, SCAN_TIME); // keeps it scanning for 30 seconds
    }

    private void getAvailablePrinters() {
        _printingService.getStarPrinters();
    }

    private void handleCashRegisterEnable() {
        // Reads the flag the view already wrote into the model, then persists it and logs an on or
        // off link; the value must not be null or unboxing throws.
        boolean enabled = _model.cashRegisterEnabled.value().booleanValue();
        _printingService.setCashRegisterEnabled(enabled);
        if (enabled) {
            reportLinkClick(Links.PrinterSettingsDrillCashDrawerOn);
        } else {
            reportLinkClick(Links.PrinterSettingsDrillCashDrawerOff);
        }
    }

    private void handleCashRegisterOpen() {
        // A missing main printer and a printer failing isValidCashRegister take the same path: an
        // error dialog plus a failure link.
        Printer p = _model.mainPrinter.value();
        if (p != null) {
            PrintingService.PrinterType pt = p.getPrinterType();
            String name = p.getName();
            String address = p.getAddress();
            if (_printingService.isValidCashRegister(pt, name, address)) {
                _printingService.executeOpenCashRegister(MyApp.getAppContext());
                reportLinkClick(Links.PrinterSettingsDrillCashDrawerOpenSuccess);
            } else {
                _view.launchCashDrawerNotAllowedDialog();
                reportLinkClick(Links.PrinterSettingsDrillCashDrawerOpenFailure);
            }
        } else {
            _view.launchCashDrawerNotAllowedDialog();
            reportLinkClick(Links.PrinterSettingsDrillCashDrawerOpenFailure);
        }
    }

    private void setMainPrinter() {
        // The value can be null when the view has just unselected the main printer; it is passed
        // to setDefaultPrinter as is.
        Printer p = _model.mainPrinter.value();
        _printingService.setDefaultPrinter(p);
        reportLinkClick(Links.PrinterSettingsDrillPrinterSelect);
    }


    /**
     * Confirm that the cash drawer setup is valid, otherwise disable the cash drawer
     */
    @Override
    public void confirmCashDrawerSetup() {
        Printer p = _model.mainPrinter.value();
        boolean cashDrawerEnabled = _model.cashRegisterEnabled.value().booleanValue();
        // Example: the drawer is enabled but there is no main printer, which gives false, so the
        // flag is forced off. If the drawer is enabled and the service accepts the printer, the
        // flag stays true. Either way handleCashRegisterEnable then saves the result and logs it.
        boolean validCashRegister = cashDrawerEnabled && p != null;
        if (validCashRegister) {
            PrintingService.PrinterType pt = p.getPrinterType();
            String name = p.getName();
            String address = p.getAddress();
            boolean validCashDrawer = _printingService.isValidCashRegister(pt, name, address);
            _model.cashRegisterEnabled.set(validCashDrawer);
            handleCashRegisterEnable();
        } else {
            _model.cashRegisterEnabled.set(false);
            handleCashRegisterEnable();
        }
    }


    @Override
    public void reportPageView(Pages page) {
        // no page views on this screen
    }

    @Override
    public void reportErrorPageView(Errors error) {
        // no error page views on this screen
    }

    @Override
    public void reportLinkClick(Links link) {
        _trackingServiceDispatcher.logLink(link);
    }
}

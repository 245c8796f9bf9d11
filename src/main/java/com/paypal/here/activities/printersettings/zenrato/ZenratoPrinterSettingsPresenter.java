package com.paypal.here.activities.printersettings.zenrato;

import android.os.Handler;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.Printer;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;

import java.util.HashMap;

/**
 * Presenter implementation for the Printer Settings screen.
 */
public class ZenratoPrinterSettingsPresenter
        extends AbstractPresenter<
        ZenratoPrinterSettings.View,
        ZenratoPrinterSettingsModel,
        ZenratoPrinterSettings.Controller>
        implements ZenratoPrinterSettings.Presenter, FPTIInstrumentation {

    private final PrintingService _printingService;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;
    /**
     * Milliseconds the scanning indicator stays on, so 30000 is 30 seconds; the service scan
     * itself is not stopped when it ends.
     */
    private static final int SCAN_TIME = 30000;

    /**
     * @param model  model instance
     * @param view   view instance
     * @param controller controller instance
     */
    protected ZenratoPrinterSettingsPresenter(ZenratoPrinterSettingsModel model,
                                             ZenratoPrinterSettings.View view,
                                             ZenratoPrinterSettings.Controller controller,
                                             PrintingService printerService,
                                             TrackingServiceDispatcher trackingServiceDispatcher) {
        super(model, view, controller);
        _printingService = printerService;
        _trackingServiceDispatcher = trackingServiceDispatcher;
    }

    /**
     * Perform any automatic initialization of components maintained by this component's view
     */
    public void initComponents() {
        // A fresh empty map is set before scanning because found printers are merged into whatever
        // map the model holds.
        _model.printerMap.set(new HashMap<String, Printer>());
        // Pre-selects the saved default so it shows as main even before it is rediscovered.
        _model.mainPrinter.set(_printingService.getDefaultPrinter());
        scanForPrinters();
    }

    /**
     * Perform an action representing an event that has occurred on the model.
     *
     * @param evt an instance of the event
     */
    public void modelChanged(ModelChangeEvent evt) {

    }

    /**
     * Perform an action representing an event that has occurred on the view.
     *
     * @param evt an instance of the event
     */
    public void processViewEvent(ViewEvent evt) {
        EventType type = evt.type;
        if (type.equals(ZenratoPrinterSettings.View.ZenratoPrinterSettingsActions.MAIN_PRINTER_SELECTED)) {
            setMainPrinter();
        }
    }

    private void scanForPrinters() {
        _model.scanning.set(true);
        getAvailablePrinters();

        // The Handler binds to the calling thread's looper, so the scanning flag is cleared on
        // that thread after SCAN_TIME.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _model.scanning.set(false);
            }
        }, SCAN_TIME);
    }

    private void getAvailablePrinters() {
        _printingService.getZenratoPrinters();
    }

    /**
     * Whatever the view left in mainPrinter, including null after a deselect, becomes the
     * service's default printer.
     */
    private void setMainPrinter() {
        Printer printer = _model.mainPrinter.value();
        _printingService.setDefaultPrinter(printer);
        reportLinkClick(Links.PrinterSettingsDrillPrinterSelect);
    }

    /**
     * Report a page view.
     *
     * @param page
     */
    @Override
    public void reportPageView(Pages page) {
    }

    /**
     * Report an error page view.
     *
     * @param header
     */
    @Override
    public void reportErrorPageView(Errors header) {
    }

    /**
     * Report a link click.
     *
     * @param link
     */
    @Override
    public void reportLinkClick(Links link) {
        _trackingServiceDispatcher.logLink(link);
    }
}

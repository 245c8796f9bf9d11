/*
 * Connects the printer settings view to the printing service. It loads the stored printing flag
 * into the model, answers view events by saving the toggle or asking the controller to navigate,
 * and logs each of these actions as a link click. The toggle path reads the value the view just
 * put in the model, stores it in the printing service, and tells the merchant service the value
 * read back from that service. confirmPrinterSetup reuses the toggle path to switch printing off
 * when no default printer exists.
 */
package com.paypal.here.activities.printersettings;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.Printer;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;

/**
 * This is the presenter for printer setting
 */
public class PrinterSettingsPresenter extends
        AbstractPresenter<PrinterSettings.View, PrinterSettingsModel, PrinterSettings.Controller>
        implements PrinterSettings.Presenter, FPTIInstrumentation {

    private final PrintingService _printingService;
    private final IMerchantService _merchantService;
    private final TrackingServiceDispatcher _trackingServiceDispatcher;

    protected PrinterSettingsPresenter(PrinterSettingsModel model, PrinterSettings.View view,
            PrinterSettings.Controller controller, PrintingService printingService,
            DomainServices domainServices) {
        super(model, view, controller);
        _printingService = printingService;
        _merchantService = domainServices.merchantService;
        _trackingServiceDispatcher = domainServices.trackingDispatcher;
    }

    @Override
    public void initComponents() {
        // Seeds the model from the stored setting so the view's switch starts in the saved state.
        _model.printingEnabled.set(_printingService.isPrintingEnabledInSettings());
    }

    @Override
    public void modelChanged(ModelChangeEvent event) {
    }

    @Override
    public void processViewEvent(ViewEvent event) {
        // Event types are matched against the three PrinterSettingsActions constants; any other
        // type is ignored.
        EventType eventType = event.type;
        if (eventType.equals(PrinterSettings.View.PrinterSettingsActions.PRINTER_TOGGLE_PRESSED)) {
            handlePrinterToggled();
        } else if (eventType
                .equals(PrinterSettings.View.PrinterSettingsActions.STAR_PRINTER_PRESSED)) {
            reportLinkClick(Links.PrinterSettingsDrillStar);
            _controller.goToStar();
        } else if (eventType
                .equals(PrinterSettings.View.PrinterSettingsActions.INCROSS_PRINTER_PRESSED)) {
            reportLinkClick(Links.PrinterSettingsDrillZenrato);
            _controller.goToZenrato();
        }
    }

    private void handlePrinterToggled() {
        boolean isEnabled = _model.printingEnabled.value();
        _printingService.setPrintingEnabledInSettings(isEnabled);
        // Passes the value read back from the service rather than isEnabled, so the merchant
        // service hears the stored result.
        _merchantService.onPrintingSettingsUpdated(_printingService.isPrintingEnabledInSettings());
        if (isEnabled) {
            reportLinkClick(Links.PrinterSettingsOn);
        } else {
            reportLinkClick(Links.PrinterSettingsOff);
        }
    }

    @Override
    public void confirmPrinterSetup() {
        Printer printer = _printingService.getDefaultPrinter();
        // Example: printing on and no default printer sets the model to false, saves false and
        // logs PrinterSettingsOff. Printing off, or a default printer present, leaves everything
        // unchanged.
        if (_model.printingEnabled.value() && printer == null) {
            //No printer connected
            _model.printingEnabled.set(false);
            handlePrinterToggled();
        }
    }

    @Override
    public void refreshPrinterSelection() {
        _view.refreshPrinterSelction(_printingService.getDefaultPrinter());
    }

    @Override
    public void reportPageView(Pages pages) {
        //no op
    }

    @Override
    public void reportErrorPageView(Errors errors) {
        //no op

    }

    @Override
    public void reportLinkClick(Links links) {
        // Only link clicks are tracked; page and error views are no-ops.
        _trackingServiceDispatcher.logLink(links);
    }
}

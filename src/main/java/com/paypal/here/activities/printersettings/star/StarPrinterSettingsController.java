/*
 * Hosts the Star printer settings screen: it builds the model, view and presenter, registers
 * itself with the printing service for printer discovery callbacks, and unregisters on destroy.
 * Each discovered printer is added to the model's printer map, keyed by address. A Bluetooth-off
 * error launches the system request to turn Bluetooth on. Leaving via back first lets the
 * presenter check the cash drawer setup.
 */
package com.paypal.here.activities.printersettings.star;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.Printer;
import com.paypal.here.services.printing.DiscoverPrinterListener;
import com.paypal.here.services.printing.PrinterError;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.util.Map;

@ReportingMetadata(StarPrinterReportingDescriptor.class)
public class StarPrinterSettingsController extends DefaultController<StarPrinterSettingsModel> implements StarPrinterSettings.Controller, DiscoverPrinterListener {

    private final PrintingService _printingService = getApplicationServices().printerService;
    private StarPrinterSettings.Presenter _presenter;

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed so the cash drawer flag is checked and saved while the
        // model is still intact.
        _presenter.confirmCashDrawerSetup();
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }


    @Override
    protected void onDestroy() {
        // Unregisters this activity so the printing service no longer holds it as a discovery
        // listener after destroy.
        _printingService.removeDiscoverPrinterListener(this);
        super.onDestroy();
    }

    @Override
    public void initComponents() {
        ActionBar actionBar = this.getSupportActionBar();
        ActionBarFactory.createBackTitle(this, getString(R.string.PrintSettings_Star), actionBar);

        // setup of our MVP
        this._model = new StarPrinterSettingsModel();
        StarPrinterSettingsView view = new StarPrinterSettingsView();
        this._presenter = new StarPrinterSettingsPresenter(this._model, view, this, _printingService, getDomainServices().trackingDispatcher);

        //set this controller up as a discover printer listener
        _printingService.addDiscoverPrinterListener(this);

        // connect up the view with the model
        this.setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    public void printerErrorEvent(PrinterError error) {
        // Only BLUETOOTH_OFF is handled; any other error is ignored here.
        if(error.equals(PrinterError.BLUETOOTH_OFF)) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, RequestCodes.ENABLE_BLUETOOTH);
        }
    }

    @Override
    public void printerFoundEvent(Printer printer) {
        // The map is changed in place, keyed by address so a printer found twice replaces its
        // earlier entry, then set back on the property so the change goes through the property the
        // view watches.
        Map<String, Printer> printers = _model.printerMap.value();
        printers.put(printer.getAddress(), printer);
        _model.printerMap.set(printers);
        Printer defaultPrinter = _printingService.getDefaultPrinter();
        if(printer.equals(defaultPrinter)){
            _model.mainPrinter.set(printer);
        }
    }
}

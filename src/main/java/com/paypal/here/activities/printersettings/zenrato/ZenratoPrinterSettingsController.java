/*
 * Hosts the Zenrato printer settings screen: it builds the model, view and presenter, and feeds
 * discovered printers into the model from two sources, the printing service's discovery callbacks
 * and raw Bluetooth ACTION_FOUND broadcasts. Both paths key printers by address in the model's map
 * and mark one as main when it equals the service's default printer. When the service reports that
 * Bluetooth is off, the controller asks the user to turn it on and restarts the Zenrato scan once
 * the user agrees. The broadcast receiver is registered only while the screen is resumed, and the
 * service listener is removed on destroy.
 */
package com.paypal.here.activities.printersettings.zenrato;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.ActionBar;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.domain.Printer;
import com.paypal.here.services.printing.DiscoverPrinterListener;
import com.paypal.here.services.printing.PrinterError;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

import java.util.Map;

/**
 * Controller class for the Zenrato printer settings screen.
 * <p/>
 * Tagged with {@link ReportingMetadata} pointing at {@link ZenratoPrinterReportingDescriptor}, which supplies the
 * reporting page for this activity.
 */
@ReportingMetadata(ZenratoPrinterReportingDescriptor.class)
public class ZenratoPrinterSettingsController
        extends DefaultController<ZenratoPrinterSettingsModel>
        implements ZenratoPrinterSettings.Controller, DiscoverPrinterListener {

    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult matches on it to restart the
     * Zenrato scan only after the user agreed.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1030;

    /**
     * Shared with the presenter, which starts scans and saves the default printer through this
     * same instance.
     */
    private final PrintingService _printingService = getApplicationServices().printerService;
    /**
     * Handles Bluetooth discovery broadcasts while the screen is resumed; only devices named
     * ZENRATO, ignoring case, are listed, and unnamed devices are skipped.
     */
    private final BroadcastReceiver _mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String btDevice = dev.getName();

                if(btDevice != null && btDevice.equalsIgnoreCase("ZENRATO")) {
                    String printerName = MyApp.getAppContext().getString(R.string.Incross_Zenrato);
                    String printerAddress = dev.getAddress();
                    // Every matching device gets the same display name and INCROSS type, so
                    // entries from this path differ only by address.
                    Printer printer = new Printer(printerName, printerAddress, PrintingService.PrinterType.INCROSS);
                    Map<String, Printer> printerMap = _model.printerMap.value();
                    // Keying by address means a device reported again replaces its earlier entry
                    // instead of adding a second row.
                    printerMap.put(printer.getAddress(), printer);
                    _model.printerMap.set(printerMap);
                    if (printer.equals(_printingService.getDefaultPrinter())) {
                        _model.mainPrinter.set(printer);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            _printingService.getZenratoPrinters();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out exit animation after the default back handling has run.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Paired with unregisterReceiver in onPause, so broadcasts update the model only while the
        // screen is in the foreground.
        registerReceiver(_mReceiver, filter);
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Undoes addDiscoverPrinterListener from initComponents so the service stops calling back
        // into this activity once it is destroyed.
        _printingService.removeDiscoverPrinterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(_mReceiver);
        super.onPause();
    }

    @Override
    public void initComponents() {
        ActionBar actionBar = getSupportActionBar();

        ActionBarFactory.createBackTitle(this,
                getString(R.string.PrintSettings_Zenrato),
                actionBar);
        // The model is created before the view and presenter because both must receive this exact
        // instance.
        _model = new ZenratoPrinterSettingsModel();

        ZenratoPrinterSettingsView view = new ZenratoPrinterSettingsView();
        ZenratoPrinterSettingsPresenter presenter = new ZenratoPrinterSettingsPresenter(_model, view, this, _printingService, _trackingDispatcher);
        // From here on, printerFoundEvent and printerErrorEvent can be called; the listener stays
        // registered until onDestroy.
        _printingService.addDiscoverPrinterListener(this);

        setContentView(MVPFactory.hookupMVP(this, _model, presenter, view));
    }

    @Override
    public void printerErrorEvent(PrinterError error) {
        // Only BLUETOOTH_OFF is acted on; any other error is ignored here.
        if (error.equals(PrinterError.BLUETOOTH_OFF)) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back through onActivityResult with this request code.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
        }
    }

    @Override
    public void printerFoundEvent(Printer printer) {
        Map<String, Printer> printerMap = _model.printerMap.value();
        // Uses the address as the key, like the broadcast receiver, so repeated reports of one
        // address keep a single entry.
        printerMap.put(printer.getAddress(), printer);
        _model.printerMap.set(printerMap);

        // Marks the found printer as main when it equals the service's saved default printer.
        if (printer.equals(_printingService.getDefaultPrinter())) {
            _model.mainPrinter.set(printer);
        }
    }
}

package com.paypal.here.activities.printer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.util.StringUtils;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.services.printing.PrinterSimulator;

/**
 * Prints what PrinterPresenterFactory hands over: the receipt of the invoice in the "invoiceid"
 * extra, or the ready-made payload in the "print_payload" extra. With the printer simulator on, the
 * output goes to PrinterOutputSimulatorActivity, and this screen closes when that one does.
 */
public class PrinterActivity extends DefaultController<PrinterModel> implements Printer.NavigationFlowController {

    /**
     * The request code both printer simulators start their output screen with.
     */
    private static final int PRINTER_SIMULATOR_REQUEST = 1061;

    private Printer.Presenter _presenter;
    private boolean _isPrintStarted;

    @Override
    public void initComponents() {
        _model = new PrinterModel();
        PrinterView view = new PrinterView(this);
        _presenter = new PrinterPresenter(_model, view, this, _applicationServices.printerService,
                _applicationServices.appConfigurationContext, _domainServices.invoiceManagementService,
                _domainServices.merchantService, _domainServices.taxService);

        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter registers for the printing service's callbacks here, so the print starts
        // only after that, and only once.
        _presenter.onResume();
        if (!_isPrintStarted) {
            _isPrintStarted = true;
            startPrinting();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("print_started", _isPrintStarted);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _isPrintStarted = savedInstanceState.getBoolean("print_started", false);
    }

    private void startPrinting() {
        String invoiceId = getIntent().getStringExtra("invoiceid");
        String printPayload = getIntent().getStringExtra("print_payload");
        if (StringUtils.isNotEmpty(invoiceId)) {
            _presenter.printInvoiceReceipt(invoiceId);
        } else if (StringUtils.isNotEmpty(printPayload)) {
            _presenter.print(printPayload);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The simulator has shown the output: the print is done.
        if (requestCode == PRINTER_SIMULATOR_REQUEST) {
            PPHDialog.dismiss();
            finish();
        }
    }

    @Override
    public void printUsingSimulator(Bitmap receiptBitmap) {
        new PrinterSimulator.StartBM(this).print(receiptBitmap);
    }

    @Override
    public void printUsingSimulator(String receiptData) {
        new PrinterSimulator.Zenrato(this).print(receiptData);
    }

    @Override
    public void launchBluetoothPairingDialog() {
        PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(this);
        alertDialogBuilder.setTitle(getString(R.string.NoPrintersFound));
        alertDialogBuilder.setMessage(getString(R.string.ZenratoPrinter_PleasePairPrinter));
        alertDialogBuilder.setPositiveButton(getString(R.string.bluetooth_settings), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PPHDialog.dismiss();
                finish();
            }
        });
        alertDialogBuilder.show();
    }
}

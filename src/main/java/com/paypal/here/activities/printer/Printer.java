package com.paypal.here.activities.printer;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

/**
 * Contract between the printing screen's activity, presenter and view. The screen prints an
 * invoice's receipt or a given payload, through the printer or the printer simulator.
 */
public interface Printer {

    public static interface NavigationFlowController extends NavigationController {

        public void finish();

        /**
         * Shows the receipt bitmap in the simulator's output screen instead of printing it.
         */
        public void printUsingSimulator(Bitmap receiptBitmap);

        /**
         * Shows the receipt text in the simulator's output screen instead of printing it.
         */
        public void printUsingSimulator(String receiptData);

        public void launchBluetoothPairingDialog();
    }

    public static interface Presenter extends IPresenter<View> {

        public boolean isPrintingEnabled();

        public void setPrintingWebView(WebView webView);

        public void onPauseUnregisterOnly();

        public void printInvoiceReceipt(String invoiceId);

        public void print(String receiptsData);
    }

    public static interface View extends IView {

        public enum PrinterActions implements EventType {
            RECEIPT_BITMAP_LOADED, RECONNECT_WITH_PRINTER, CANCEL_RECONNECT_WITH_PRINTER
        }

        public void dismissDialog();

        public void showMessage(int messageId);

        public void showMessage(String message);

        public void launchNoPrinterFoundDialog();

        public void launchPrintingDialog();

        public void launchConnectingToPrinterDialog();

        public void launchPrintMerchantCopyDialog(Action<Void, Boolean> printReceiptAction);

        public void setPrintingWebView(WebView webView);
    }
}

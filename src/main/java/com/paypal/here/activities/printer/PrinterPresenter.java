/*
 * Drives the printer screen: it turns view events, invoice ids and receipt text into prints on a
 * printing service or on a simulator, and it reacts to connection and print results. For HTML
 * receipts, loadHTML stores the HTML in the model, the view renders it and stores a bitmap, and
 * the RECEIPT_BITMAP_LOADED event then prints that bitmap. The presenter registers itself as both
 * listener types on resume and removes them on pause. Each text print through doPrint adds a
 * one-shot printing listener that removes itself on success, or is removed when the print call
 * throws. A reconnect runs on its own thread with a temporary connection listener that finishes
 * the screen on either outcome.
 */
package com.paypal.here.activities.printer;

import android.webkit.WebView;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.AppConfigurationContext;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.printing.BluetoothPrinterListener;
import com.paypal.here.services.printing.PrintingException;
import com.paypal.here.services.printing.PrintingListener;
import com.paypal.here.services.printing.PrintingListenerAdapter;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.here.services.printing.ReceiptsFactory;
import com.paypal.here.services.tax.ITaxService;

/**
 *  Presenter implementation for {@link Printer}.
 *
 *  Implements: {@link Printer.Presenter}
 *  {@link com.paypal.here.services.printing.BluetoothPrinterListener}
 *  {@link com.paypal.here.services.printing.PrintingListener}
 */
public class PrinterPresenter extends AbstractPresenter<Printer.View, PrinterModel, Printer.NavigationFlowController>
          implements Printer.Presenter, BluetoothPrinterListener, PrintingListener {

   /**
    * Shared by every print path: the presenter, each one-shot listener and the reconnect thread
    * all register with it and remove themselves from it.
    */
   protected final PrintingService _printingService;
   private final AppConfigurationContext _appConfigurationContext;
   private final InvoiceManagementService _invoiceManagementService;
   private final IMerchantService _merchantService;
   private final ITaxService _taxService;

   public PrinterPresenter(PrinterModel model, Printer.View view, Printer.NavigationFlowController controller,
                           PrintingService printingService, AppConfigurationContext appConfigurationContext, InvoiceManagementService invoiceManagementService,
                           IMerchantService merchantService, ITaxService taxService) {
      super(model, view, controller);
      this._printingService = printingService;
      this._appConfigurationContext = appConfigurationContext;
      this._invoiceManagementService = invoiceManagementService;
      this._merchantService = merchantService;
      this._taxService = taxService;

   }

   @Override
   public void modelChanged(ModelChangeEvent event) {
      // No model changes this presenter is concerned with.
   }

   @Override
   public void processViewEvent(ViewEvent event) {
      // Events that match none of the three printer actions below are left to the base class call
      // above.
      super.processViewEvent(event);

      EventType type = event.type;
      // Sent by the view once the WebView has rendered the receipt HTML and the model holds a
      // bitmap of it.
      if (type == Printer.View.PrinterActions.RECEIPT_BITMAP_LOADED) {
         printReceiptBitmap();
      } else if (type == Printer.View.PrinterActions.RECONNECT_WITH_PRINTER) {
         reconnectToPrinter();
      } else if (type == Printer.View.PrinterActions.CANCEL_RECONNECT_WITH_PRINTER) {
         // Cancel on the no-printer dialog closes the printer screen without retrying.
         _controller.finish();
      }

   }

   @Override
   public void onStop() {
      // do nothing
   }

   @Override
   public void onResume() {
      // Registers the presenter as both connection and printing listener while it is visible;
      // onPause unregisters the same pair, so the two calls must stay balanced.
      _printingService.registerToService(this, this);
   }

   @Override
   public void onPause() {
      _printingService.unregisterToService(this, this);
   }

   /**
    * Utilizes the printingService to print the appropriate receiptBitmap to the printer.
    */
   private void printReceiptBitmap() {
      try {
         // Unlike doPrint, this check does not also require a text-only printer.
         if (_appConfigurationContext.isPrinterSimulatorEnabled()) {
            // Bypass printing logic and display receipt on the screen.
            _controller.printUsingSimulator(_model.receiptBitmap.value());
         } else {
            // print to actual bluetooth device
            _printingService.executePrint(_model.receiptBitmap.value());
         }
      } catch (PrintingException e) {
         // A failed bitmap print closes the progress dialog and shows the exception message, but
         // the screen stays open, unlike printingError.
         _view.dismissDialog();
         _view.showMessage(e.getMessage());
      }
   }

   @Override
   public void initComponents() {
      // do nothing
   }

   @Override
   public void loadHTML(String receiptHTML) {
      // The progress dialog opens before the HTML is stored, because storing it fires the view's
      // model listener, which loads the WebView and leads on to the bitmap print.
      _view.launchPrintingDialog();
      _model.receiptHTML.set(receiptHTML);
   }

   @Override
   public void printingError(String errorMsg) {
      // Comes through the onResume registration: the screen closes after the message is shown.
      _view.dismissDialog();
      _view.showMessage(errorMsg);
      _controller.finish();
   }

   @Override
   public void printingSuccess(String msg) {
      // Only closes the progress dialog; finishing the screen is left to the one-shot listeners.
      _view.dismissDialog();
   }

   @Override
   public void onConnectionSuccess() {
      // do nothing
   }

   @Override
   public void onConnectionError(int errorCode) {
      // Codes other than the two below are ignored, and any open dialog stays up.
      switch (errorCode) {
         // An existing connection is not treated as an error: the dialog is just closed.
         case Constants.INCROSS_ALREADY_CONNECTED:
            _view.dismissDialog();
            break;
         // no printer found: ask the user to pair one
         case Constants.INCROSS_NOT_PAIRED:
            _view.dismissDialog();
            _controller.launchBluetoothPairingDialog();
            break;
         default:
            break;
      }
   }

   @Override
   public boolean isPrintingEnabled() {
      return _printingService.isPrintingServiceEnabledForPrinting();
   }

   @Override
   public void setPrintingWebView(WebView webView) {
      _view.setPrintingWebView(webView);
   }

   @Override
   public void onPauseUnregisterOnly() {
      // Uses removeListeners, the same call the one-shot listeners use, rather than
      // unregisterToService as onPause does.
      _printingService.removeListeners(this, this);
   }

   /**
    * Prints the receipt of the invoice with the given id.
    * Japanese merchants are then offered a merchant copy.
    */
   @Override
   public void printInvoiceReceipt(String invoiceId){

      // An unknown id does nothing: no dialog, no print, and the screen is not finished.
      Optional<PPHInvoice> invoiceOpt = _invoiceManagementService.getInvoiceById(invoiceId);
      if (invoiceOpt.hasValue()) {
         final PPHInvoice invoice = invoiceOpt.getValue();
         final IMerchant activeUser = _merchantService.getActiveUser();
         if (isJapanUser(activeUser)) {
            // Japanese merchants print a CUSTOMER copy first, and the MERCHANT copy is offered
            // only after that print succeeds.
            String receiptData = ReceiptsFactory.createReceiptData(activeUser, _printingService, _taxService, invoice, PrintingService.ReceiptCopyVersion.CUSTOMER);

            // This is a one-shot listener. doPrint registers it before printing so the success of
            // this print is not missed, and it removes itself on its first success so later prints
            // do not trigger it again.
            doPrint(receiptData, new PrintingListenerAdapter() {
               @Override
               public void printingSuccess(String result) {

                  _printingService.removeListeners(null, this);
                  // The action captures the same merchant and invoice, so the merchant copy is
                  // built from the same data.
                  _view.launchPrintMerchantCopyDialog(new PrintMerchantCopyAction(activeUser, invoice));
               }
            });
         } else {
            // Other merchants use the overload without a copy version and finish the screen once
            // the print succeeds.
            String receiptData = ReceiptsFactory.createReceiptData(activeUser, _printingService, _taxService, invoice);

            doPrint(receiptData, new PrintingListenerAdapter() {
               @Override
               public void printingSuccess(String result) {

                  _printingService.removeListeners(null, this);
                  _controller.finish();
               }
            });

         }
      }
   }

   private boolean isJapanUser(IMerchant activeUser) {
      // Putting the literal first keeps a null country code from throwing; it simply gives false.
      return "JP".equals(activeUser.getCountry().getCode());
   }

   @Override
   public void print(String receiptsData){

      doPrint(receiptsData, new PrintingListenerAdapter() {
         @Override
         public void printingSuccess(String result) {

            _printingService.removeListeners(null, this);
            _controller.finish();
         }
      });
   }

   private void doPrint(String receiptData, PrintingListener printListener){
      // Registered only as a printing listener, with null for the connection slot, which matches
      // the removeListeners calls that later drop it.
      _printingService.registerToService(null, printListener);

      // The simulator is used only when the printer is text-only and the simulator is enabled.
      // Otherwise a real print is tried, and either a PrintingException or a NullPointerException
      // from it removes the print's one-shot listener and opens the no-printer dialog, which
      // offers a reconnect.
      if (_printingService.isPrinterTextOnly() && _appConfigurationContext.isPrinterSimulatorEnabled() ) {
         _controller.printUsingSimulator(receiptData);
      } else {
         try {
            _printingService.print(receiptData);
         }
         catch (PrintingException e) {
            _printingService.removeListeners(null, printListener);
            _view.launchNoPrinterFoundDialog();
         }
         catch (NullPointerException e) {
            _printingService.removeListeners(null, printListener);
            _view.launchNoPrinterFoundDialog();
         }
      }
   }

   /**
    * Run body for a reconnect: it registers a connection listener that removes itself on either
    * outcome, then starts the connection.
    */
   class ReConnectZenratoThread extends Thread {

      private ReConnectZenratoThread() {
      }

      @Override
      public void run() {

         // The listener is registered before connectToIncross is called, so the connection result
         // is not missed.
         _printingService.registerToService(new BluetoothPrinterListener() {
            @Override
            public void onConnectionSuccess() {
               // Removed first, so this listener handles only one connection result.
               _printingService.removeListeners(this, null);

               _view.dismissDialog();
               _view.showMessage(R.string.AttemptingToPrint);
               // On success the screen finishes after telling the user that a print is being
               // attempted.
               _controller.finish();
            }

            @Override
            public void onConnectionError(int errorCode) {
               _printingService.removeListeners(this, null);
               _view.dismissDialog();
               switch(errorCode) {
                  // printer could not be connected
                  case Constants.INCROSS_CONNECTION_UNSUCESSFUL:
                     _view.showMessage(R.string.ZenratoPrinter_CannotConnect);
                     break;
                  default:
                     break;
               }

               // Every connection error ends the screen; only the unsuccessful-connection code
               // shows a message first.
               _controller.finish();
            }
         }, null);

         _printingService.connectToIncross();
      }

   }

   /**
    * Given to the merchant-copy dialog, which invokes it with true for Yes and false for No.
    */
   class PrintMerchantCopyAction implements Action<Void, Boolean> {

      private final IMerchant _activeUser;
      private final PPHInvoice _invoice;

      public PrintMerchantCopyAction(IMerchant activeUser, PPHInvoice invoice) {
         _activeUser = activeUser;
         _invoice = invoice;
      }

      @Override
      public Void invoke(Boolean printReceipt) {

         // Yes prints a MERCHANT copy of the same invoice and finishes on success; No finishes the
         // screen at once.
         if (printReceipt) {
            String receiptData = ReceiptsFactory.createReceiptData(_activeUser, _printingService, _taxService, _invoice, PrintingService.ReceiptCopyVersion.MERCHANT);
            doPrint(receiptData, new PrintingListenerAdapter() {
               @Override
               public void printingSuccess(String result) {

                  _printingService.removeListeners(null, this);
                  _controller.finish();
               }
            });

         } else {
            _controller.finish();
         }

         // A Void return type allows only null.
         return null;
      }
   }

   private void reconnectToPrinter(){
      // The connecting dialog opens before the thread starts, and the reconnect listener closes it
      // from its success or error callback.
      _view.launchConnectingToPrinterDialog();
      // ReConnectZenratoThread is used only as a Runnable here. The connect runs on a new thread
      // named "reconnectZenrato", and the connecting dialog is shown first on the caller's thread.
      Thread reconnectThread = new Thread(new ReConnectZenratoThread(), "reconnectZenrato");
      reconnectThread.start();

   }
}

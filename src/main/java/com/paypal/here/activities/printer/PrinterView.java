/*
 * Android view for the printer screen. It loads the model's receipt HTML into a WebView, renders
 * the finished page into a bitmap, stores that bitmap in the model and reports
 * RECEIPT_BITMAP_LOADED to the presenter. It also shows the progress, connecting, no-printer and
 * merchant-copy dialogs through PPHDialog, and it shows short toasts. Dialog buttons answer either
 * with view events or by invoking an action the presenter supplied.
 */
package com.paypal.here.activities.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypal.android.base.commons.lang.Action;
import com.paypal.android.base.commons.patterns.mvc.annotations.ViewWithId;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;
import com.paypal.here.handlers.dialog.PPHDialog;
import com.paypal.here.util.Toaster;

/**
 * The default {@link Printer.View} implementation for {@link Printer}
 */
public class PrinterView extends BindingView<PrinterModel> implements Printer.View {

   /**
    * Bound from the layout by id: initLayout configures it when binding found it, and
    * setPrintingWebView can replace it.
    */
   @ViewWithId(R.id.printer_webview)
   private WebView _webView;
   private Activity _parentActivity;

   /**
    * Constructor.
    *
    * @param fromActivity
    */
   public PrinterView(Activity fromActivity) {
      super(R.layout.printer_layout);
      _parentActivity = fromActivity;
   }

   @Override
   protected void initLayout() {
      super.initLayout();
      if (_webView != null) {
         setPrintingWebView(_webView);
      }
   }

   @Override
   public void modelChanged(ModelChangeEvent event) {
      // Only receiptHTML changes matter here; the load is posted to the UI thread because WebView
      // methods must run there.
      if (event.propertyKey == _model.receiptHTML) {
         _parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // Both the base URL and the history URL are null, and the HTML is passed inline as
               // UTF-8.
               _webView.loadDataWithBaseURL(null, _model.receiptHTML.value(), "text/html", "UTF-8", null);
            }
         });
      }
   }

   @Override
   public void dismissDialog() {
      PPHDialog.dismiss();
   }

   /**
    * Displays a short toast {@link android.widget.Toast} to the user.
    *
    * @param messageId - String resource id to be shown in a toast.
    */
   @Override
   public void showMessage(int messageId) {
      Toaster.shortToast(_parentActivity.getString(messageId), _parentActivity);
   }

   /**
    * Display a short toast with the specified message.
    *
    * @param message The message to display.
    */
   @Override
   public void showMessage(String message) {
      Toaster.shortToast(message, _parentActivity);
   }

   /**
    * Launch the no printer found dialog.
    * This is used when we cant find a printer.
    */
   @Override
   public void launchNoPrinterFoundDialog() {
      PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parentActivity);
      alertDialogBuilder.setTitle(_parentActivity.getString(R.string.NoPrintersFound));
      alertDialogBuilder.setMessage(_parentActivity.getString(R.string.PrinterTryAgainMessage));
      alertDialogBuilder.setPositiveButton(_parent.getString(R.string.ReconnectPrinter), new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Dismissed before the event, so the presenter's reconnect can show its own connecting
            // dialog.
            PPHDialog.dismiss();
            notifyViewListener(PrinterView.this, PrinterActions.RECONNECT_WITH_PRINTER);
         }
      });
      alertDialogBuilder.setNegativeButton(_parent.getString(R.string.Cancel), new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Cancel does not dismiss here; the presenter finishes the screen instead.
            notifyViewListener(PrinterView.this, PrinterActions.CANCEL_RECONNECT_WITH_PRINTER);
         }
      });

      alertDialogBuilder.show();
   }

   /**
    * Launches a printing dialog to the user.
    */
   @Override
   public void launchPrintingDialog() {
      // Posted to the UI thread, unlike the other dialog methods here, which build their dialogs
      // on the calling thread.
      _parentActivity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            doShowLaunchDialog();
         }
      });
   }

   public void doShowLaunchDialog() {
      PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parentActivity);
      alertDialogBuilder.setTitle(getContext().getString(R.string.Printing_printing));
      alertDialogBuilder.setShowProgressBar(true);
      // Not cancelable: it stays open until the presenter calls dismissDialog after a print result
      // or error.
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.show();
   }

   @Override
   public void launchConnectingToPrinterDialog() {
      PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parentActivity);
      alertDialogBuilder.setTitle(getContext().getString(R.string.PrinterSettings_Connecting));
      alertDialogBuilder.setShowProgressBar(true);
      alertDialogBuilder.setCancelable(false);
      alertDialogBuilder.show();
   }

   /**
    * Launches the dialog asking the user if they wish to print a merchant copy of the
    * same receipt that is being sent to the customer.
    *
    * @param printReceiptAction - Action supplied by the {@link Printer.Presenter}
    *                           that is executed when the user chooses YES or NO.
    */
   @Override
   public void launchPrintMerchantCopyDialog(final Action<Void, Boolean> printReceiptAction) {
      PPHDialog.AlertDialogBuilder alertDialogBuilder = new PPHDialog.AlertDialogBuilder(_parentActivity);
      alertDialogBuilder.setMessage(_parentActivity.getString(R.string.Print_Merchant_Copy));
      alertDialogBuilder.setPositiveButton(_parentActivity.getString(R.string.Yes), new View.OnClickListener() {
         public void onClick(View view) {
            PPHDialog.dismiss();
            // The dialog is dismissed before the action runs, so a print started by the action can
            // show its own dialogs.
            printReceiptAction.invoke(true);
         }
      });
      alertDialogBuilder.setNegativeButton(_parentActivity.getString(R.string.No), new View.OnClickListener() {
         public void onClick(View view) {
            PPHDialog.dismiss();
            printReceiptAction.invoke(false);
         }

      });
      alertDialogBuilder.show();
   }

   @Override
   public void setPrintingWebView(WebView webView) {
      this._webView = webView;
      // JavaScript is enabled for the receipt page, and ReceiptViewClient captures the page once
      // loading finishes.
      this._webView.getSettings().setJavaScriptEnabled(true);
      this._webView.setWebViewClient(new ReceiptViewClient());
   }

   public class ReceiptViewClient extends WebViewClient {
      @Override
      public void onPageFinished(final WebView view, String url) {
         // The capture runs 1000 ms after onPageFinished, posted to the WebView's message queue.
         view.postDelayed(new Runnable() {
            @Override
            public void run() {
               Picture picture = view.capturePicture();

               // For example, a 384 x 900 picture gives a 484 x 901 bitmap; the extra 100 columns
               // and 1 row stay white from the fill below, because RGB_565 has no alpha.
               Bitmap b = Bitmap.createBitmap(picture.getWidth() + 100, picture.getHeight() + 1, Bitmap.Config.RGB_565);
               Canvas canvas = new Canvas(b);
               canvas.drawColor(Color.WHITE);
               // A zero translation leaves the picture drawn at the top-left corner.
               canvas.translate(0, 0);
               canvas.drawPicture(picture);
               // The bitmap is stored before the event is sent, so the presenter's
               // printReceiptBitmap reads this bitmap from the model.
               _model.receiptBitmap.set(b);
               notifyViewListener(PrinterView.this, PrinterActions.RECEIPT_BITMAP_LOADED);
            }
         }, 1000);
      }
   }
}

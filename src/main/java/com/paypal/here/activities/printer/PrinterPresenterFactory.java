/*
 * Static entry points that start PrinterActivity from the given activity, with either an invoice
 * id string under "invoiceid" or a sales summary payload under "print_payload". Empty input starts
 * nothing. The private constructor prevents instances.
 */
package com.paypal.here.activities.printer;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.base.util.StringUtils;

/**
 * Responsible for starting the printer activity, either for an invoice receipt
 * or for a sales summary.
 */
public class PrinterPresenterFactory {

   private PrinterPresenterFactory() {

   }

   public static void print(Activity fromActivity, String invoiceIdsArray) {

      if (!StringUtils.isEmpty(invoiceIdsArray))
      {
         Intent printerIntent = new Intent(fromActivity, PrinterActivity.class);
         printerIntent.putExtra("invoiceid", invoiceIdsArray);
         fromActivity.startActivity(printerIntent);
      }
   }

   public static void printSalesSummary(Activity fromActivity, String printPayload)
   {
      if (!StringUtils.isEmpty(printPayload))
      {
         Intent printerIntent = new Intent(fromActivity, PrinterActivity.class);
         printerIntent.putExtra("print_payload", printPayload);
         fromActivity.startActivity(printerIntent);
      }
   }
}

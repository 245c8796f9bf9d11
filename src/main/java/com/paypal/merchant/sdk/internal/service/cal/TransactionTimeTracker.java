package com.paypal.merchant.sdk.internal.service.cal;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * This class is used to track the time a transaction takes.
 *
 */
public class TransactionTimeTracker {
    /**
     * Shared static start time in milliseconds. A value of 0 means no transaction is being timed.
     */
    public static long timeOfTransactionStart = 0;

    private static final String LOG_TAG = "PPHSDK+TransactionTimeTracker";

    /**
     * Method is called when payment entry occurs successfully
     */
    public static void successfulPaymentEntry() {
        timeOfTransactionStart = System.currentTimeMillis();
        Logging.d(LOG_TAG, "In successfulPaymentEntry, timeOfTransactionStart:: " + timeOfTransactionStart);
    }

    /**
     * This method relates to all the actions that must be taken once payment has been successfully completed.
     * @param invoice invoice the timing report is logged with
     */
    public static void mtpComplete(final Invoice invoice) {
        Logging.d(LOG_TAG, "mtpComplete entry, timeOfTransactionStart:: " + timeOfTransactionStart);
        // With no recorded start there is nothing to measure, so no timing report is logged.
        if (timeOfTransactionStart == 0) {
            resetValues();  
        } else {
            //timer handling
            Logging.d(LOG_TAG, "Current Time::" + System.currentTimeMillis());
            // Wall-clock milliseconds, e.g. a start of 1000 and a current time of 4500 give 3500.
            long duration = System.currentTimeMillis() - timeOfTransactionStart;
            Logging.d(LOG_TAG, "In mtpComplete, duration::" + duration);
            Logging.logTimingReportWithInvoice(invoice, duration);
            // Reset so that a later call without a new payment entry logs nothing.
            resetValues();
            Logging.d(LOG_TAG, "mtpComplete exit");
        }
    }

    /**
     * Method will reset variable timeOfTransactionStart to 0
     */
    public static void resetValues() {
        timeOfTransactionStart = 0;
    }

}

package com.paypal.merchant.sdk;

import android.app.Activity;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.domain.SDKSignatureScreenOptions;

/**
 * The merchant app implements this interface. The SDK calls these methods during a transaction
 * and, for some of them, uses the return value or handler to decide what to do next.
 */
public interface TransactionController {
    /**
     * This enum tells the SDK what action should be taken after one of the
     * methods in TransactionController is invoked. For example, onPreAuthorize
     * can return the value to abort or continue the transaction.
     */
    public static enum TransactionControlAction{
        /**
         * If onPreAuthorize returns ABORT, the transaction stops before the authorize request.
         */
        ABORT, //Aborts the transaction.
        CONTINUE // Continue to proceed further
    }

    /**
     * The same values are reported for sales (onUserPaymentOptionSelected) and refunds
     * (onUserRefundOptionSelected).
     */
    public static enum PaymentOption {
        Magstripe,
        Magstripe_Contactless,
        EMV_Chip,
        EMV_Contactless,
        EMV_Fallback
    }

    /**
     * This method is invoked by the SDK immediately after user has selected the option in the Payment options. By selecting
     * the payment option, its implied that the user is specifically mentioning the source from where the card data
     * should be read.
     *
     * @param paymentOption PaymentOption
     */
    public void onUserPaymentOptionSelected(PaymentOption paymentOption);

    /**
     * This method is invoked by the SDK immediately after user has selected the refund option in the Payment options which
     * appear in the refund payment method screen. By selecting
     * the payment option, its implied that the user is specifically mentioning the source from where the card data
     * should be read.
     *
     * @param paymentOption PaymentOption
     */
    public void onUserRefundOptionSelected(PaymentOption paymentOption);

    /**
     * This gets invoked right before the authorize request is
     * made. The implementation gets a chance to determine whether the transaction should be continued or not. 
     * @param invoice Invoice
     * @param token String
     * @return TransactionControlAction determines whether to continue the transaction or not
     */
    public TransactionControlAction onPreAuthorize(Invoice invoice, String token);

    /**
     * This method is invoked by the SDK after the transaction result.
     * It passes an boolean indicating the success/failure of the transaction.
     *
     * @param isTransactionSuccessful if it is true, then the Transaction is success
     */
    public void onPostAuthorize(boolean isTransactionSuccessful);
    
    /**
     * This method gets invoked by the SDK if user wants to print receipt.
     * 
     * @param currentActivity the current Activity
     * @param invoice Invoice whose details will be associated to the report appearing on printer.
     */
    public void onPrintRequested(Activity currentActivity, Invoice invoice);

    /**
     * The implementation of onTokenExpired answers through this handler by calling one of the two
     * methods.
     */
    public interface TokenExpirationHandler {
        public void continueTransaction();
        public void abortTransaction();
    }
    /**
     * The Activity is passed so the implementation can show UI before it calls the handler.
     */
    public void onTokenExpired(Activity currentActivity, TokenExpirationHandler handler);


    /**
     * This enumeration represents the options a second-tier application can choose
     * via the onContactlessReaderTimeout event when
     * a transaction can't be completed in the time-frame allocated.
     */
    public static enum ContactlessReaderTimeoutOptions {
        /**
         * The SDK receives the chosen value through
         * ContactlessReaderTimeoutOptionsHandler.onTimeout.
         */
        CANCEL_TRANSACTION,
        RETRY_WITH_CONTACTLESS,
        RETRY_WITHOUT_CONTACTLESS,
    }

    /**
     * Handler through which a second tier app's onContactlessReaderTimeout event handler tells the SDK
     * whether to retry the contactless transaction, cancel it, or retry without contactless.
     */
    public interface ContactlessReaderTimeoutOptionsHandler {
        /**
         *
         * @param contactlessReaderTimeoutOptions the option chosen
         */
        public void onTimeout(ContactlessReaderTimeoutOptions contactlessReaderTimeoutOptions);
    }

    /**
    * This API notifies the second-tier applications about the timeout occurance and passes on a
    * handler to them which allows their user to act on the Contactless Transaction that fails
    * to complete in the allocated time.
    *
     * @param currentActivity Activity
    * @param contactlessReaderTimeoutOptionsHandler ContactlessReaderTimeoutOptionsHandler
    */
    public void onContactlessReaderTimeout(Activity currentActivity, ContactlessReaderTimeoutOptionsHandler contactlessReaderTimeoutOptionsHandler);

    /**
     * The reason is one of the CancelTransactionReason values below.
     */
    public void onReadyToCancelTransaction(CancelTransactionReason cancelTransactionReason);

    /**
     * Returns the options for the signature screen.
     * @return SDKSignatureScreenOptions
     */
    public SDKSignatureScreenOptions getSignatureScreenOpts();

    /**
     * Reasons passed to onReadyToCancelTransaction:
     * either the user disconnected the card reader or the user cancelled the transaction through the card reader.
     *
     */
    public static enum CancelTransactionReason {
        READER_DISCONNECTED,
        USER_CANCELLED_THROUGH_READER
    }

    public SDKReceiptScreenOptions getReceiptScreenOptions();
    public Activity getCurrentActivity();

}

/*
 * Base TransactionController with default behaviour for SDK callbacks. Most hooks do nothing or
 * only log, and pre-authorization always continues. It supplies full-screen signature and receipt
 * screen options. The receipt screen gains a Print option when printing or the printer simulator
 * is enabled, and choosing it prints the active invoice after receipt details are attached to it.
 * Token expiry goes through the generic error presenter, whose outcome either aborts or continues
 * the transaction, and subclasses override the hooks they need.
 */
package com.paypal.here.transaction;

import android.app.Activity;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.printer.PrinterPresenterFactory;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.handlers.error.GenericCallBack;
import com.paypal.here.handlers.error.GenericRequestResponsePresenterFactory;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.domain.SDKSignatureScreenOptions;
import com.paypal.merchant.sdk.domain.TransactionRecord;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransactionControllerAdapter implements TransactionController {
    private static final String LOG_TAG = TransactionControllerAdapter.class.getName();

    @Override
    public TransactionControlAction onPreAuthorize(final Invoice invoice, String unused) {
        // CONTINUE is returned for every invoice, so authorization goes ahead without any check
        // here.
        return TransactionControlAction.CONTINUE;
    }

    @Override
    public void onPostAuthorize(final boolean authorized) {

    }

    @Override
    public void onPrintRequested(Activity unused, Invoice invoice) {

    }

    @Override
    public Activity getCurrentActivity() {
        // The null default means no activity is supplied unless a subclass overrides this.
        return null;
    }

    @Override
    public SDKSignatureScreenOptions getSignatureScreenOpts() {
        return new SDKSignatureScreenOptions() {
            @Override
            public boolean isFullScreen() {
                return true;
            }
        };
    }

    @Override
    public SDKReceiptScreenOptions getReceiptScreenOptions() {
        return new SDKReceiptScreenOptions() {
            @Override
            public boolean isFullScreen() {
                return true;
            }

            @Override
            public boolean isSubsequentScreensAsFullScreens() {
                return true;
            }

            @Override
            public Map<String, SDKTransactionScreenOptionCallback> getScreenOptions() {
                // A new map is built on each call, and it stays empty when no printer is
                // available, so no extra option is offered.
                Map<String, SDKTransactionScreenOptionCallback> sdkTransactionScreenOptionCallbackMap = new HashMap<String, SDKTransactionScreenOptionCallback>();

                final ApplicationServices applicationServices = MyApp.getApplicationServices();
                // Either a printing service enabled for printing or the simulator setting is
                // enough to offer Print.
                final boolean isPrinterAvailable = applicationServices.printerService
                        .isPrintingServiceEnabledForPrinting() || applicationServices.appConfigurationContext
                        .isPrinterSimulatorEnabled();
                if (isPrinterAvailable) {
                    // The option key is the localized Print string, read through the resources of
                    // the screen currently recorded as active.
                    sdkTransactionScreenOptionCallbackMap.put(
                            MyApp.getApplicationServices().appStatusService.getActiveScreen().getResources()
                                    .getString(R.string.Print),
                            new SDKTransactionScreenOptionCallback() {
                                @Override
                                public void onOptionSelected(Activity activity) {

                                    // The receipt activity is recorded as the active screen before
                                    // printing, so later lookups through appStatusService see that
                                    // screen.
                                    applicationServices.appStatusService.setActiveScreen(activity);
                                    printReceipt(activity);
                                }
                            });
                }

                return sdkTransactionScreenOptionCallbackMap;
            }
        };
    }

    /**
     * Called when the user selects a payment instrument the transaction should be authenticated
     */
    @Override
    public void onUserPaymentOptionSelected(PaymentOption paymentOption) {
        //default: do nothing
    }

    /**
     * @see com.paypal.here.transaction.TransactionControllerAdapter#onUserPaymentOptionSelected(PaymentOption)
     */
    @Override
    public void onUserRefundOptionSelected(PaymentOption paymentOption) {
        //default: do nothing
    }

    /**
     * Called when tip is being added to the transaction.
     */
    public void onBeginTip() {
        //default: do nothing
    }

    /**
     * Called after tip has been added to the transaction.
     */
    public void onCompleteTip(BigDecimal updatedTotal) {
        //default: do nothing
    }

    /**
     * Takes the payment service's active invoice, attaches receipt details built from the current
     * merchant and transaction state, then prints by invoice ID.
     */
    public void printReceipt(Activity activity) {
        final DomainServices domainServices = MyApp.getDomainServices();
        PPHInvoice invoice = domainServices.paymentService.getActiveInvoice();
        addReceiptDetailsToInvoice(invoice, domainServices.paymentService, domainServices.merchantService);
        PrinterPresenterFactory.print(activity, invoice.getInvoiceID());
    }

    /**
     * Adds receipt details to an invoice
     */
    public static void addReceiptDetailsToInvoice(PPHInvoice invoice, PaymentService paymentService,
                                                  IMerchantService merchantService) {
        Logging.i(LOG_TAG, "addReceiptDetailsToInvoice");

        // A null invoice is skipped, and no receipt details are added.
        if (null != invoice) {
            // The country code comes from the active merchant user, while the locale is the
            // application default rather than the merchant's country.
            String countryCode = merchantService.getActiveUser().getCountry().getCode();
            Locale systemLocale = PlatformUtil.getApplicatonDefaultLocale();

            ReceiptDetails.Builder rcptBuilder = new ReceiptDetails.Builder();
            rcptBuilder.setLocale(systemLocale).setCountryCode(countryCode);

            // if there is an active transaction record, set its transaction handle in the receipt details
            TransactionRecord transactionRecord = paymentService.getActiveTransactionRecord();
            // The transaction handle is attached only while the invoice is unpaid.
            if (transactionRecord != null && !invoice.isPaid()) {
                rcptBuilder.setTransactionHandle(transactionRecord.getTransactionHandle());
            }

            // Checks run in order paid, failed, cancelled, and the first match sets SALE, DECLINE
            // or VOID. An invoice matching none still gets details with no type or date. The date
            // is the time the receipt details are built, not the time of the transaction.
            if (invoice.isPaid()) {
                rcptBuilder.setTransactionType(ReceiptDetails.TransactionType.SALE)
                        .setDate(new Date());
            } else if (invoice.isFailed()) {
                rcptBuilder.setTransactionType(ReceiptDetails.TransactionType.DECLINE)
                        .setDate(new Date());
            } else if (invoice.isCancelled()) {
                rcptBuilder.setTransactionType(ReceiptDetails.TransactionType.VOID)
                        .setDate(new Date());
            }
            invoice.addReceiptDetails(rcptBuilder.build());
        }
    }

    @Override
    public void onTokenExpired(Activity activity, TokenExpirationHandler tokenHandler) {
        // Token expiry is treated as a session timeout and reported to the merchant before the
        // transaction goes on.
        handleSessionTimeout(activity, tokenHandler);
    }

    @Override
    public void onContactlessReaderTimeout(Activity activity, ContactlessReaderTimeoutOptionsHandler handler) {
        Logging.i(LOG_TAG, "onContactlessReaderTimeout");
    }

    @Override
    public void onReadyToCancelTransaction(CancelTransactionReason reason) {
        Logging.i(LOG_TAG, "onTransactionCancel");
    }

    // Reports a session timeout and aborts or continues the transaction based on the outcome
    private void handleSessionTimeout(Activity activity, final TokenExpirationHandler listener) {
        Logging.i(LOG_TAG, "tokenExpirationHandled");
        // An Unknown-category error with a fixed code and a session-timeout message is built so
        // the shared presenter's basic-error handling can process it under the take-payment API
        // name.
        PPError error = new PPError<Object>(PPError.BasicErrors.Unknown, "520003", "Session timeout.");
        GenericRequestResponsePresenterFactory.buildPresenter(activity,
                MyApp.getDomainServices().merchantService,
                MyApp.getDomainServices().trackingDispatcher,
                MyApp.getDomainServices().loginFacade)
                .handleBasicErrors(MyApp.APIName.MerchantTakePayment, error, new GenericCallBack() {
                            @Override
                            public void onCallBack(EventType event) {
                                Logging.i(LOG_TAG, "onCallback " + event);

                                // REQUEST_CANCELED aborts and SESSION_TIMEOUT_RESUBMIT_REQUEST
                                // continues. Any other event only logs and calls neither method on
                                // the handler.
                                if (CallBackEvent.REQUEST_CANCELED.equals(event)) {
                                    Logging.i(LOG_TAG, "abortTransaction");
                                    listener.abortTransaction();
                                } else if (CallBackEvent.SESSION_TIMEOUT_RESUBMIT_REQUEST.equals(event)) {
                                    Logging.i(LOG_TAG, "continueTransaction");
                                    listener.continueTransaction();
                                }
                            }
                        }

                        ,
                        activity);
    }



}

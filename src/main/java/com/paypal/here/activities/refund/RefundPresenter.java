/*
 * Drives a refund for one invoice. It presets the amount to the remaining total and starts a
 * refund session in the payment service with the invoice's last transaction record. On the refund
 * action it checks the entered amount against the remaining total, writes an entry to the
 * invoice's refund history, and refunds either as cash or check or through processRefund. Both
 * outcomes end in onRefundSuccess or onRefundFailure, which store the result in the model and ask
 * the controller for the thank-you screen. An inner transaction controller answers SDK callbacks
 * such as contactless timeouts and receipt printing. Each invoice lookup is repeated by id, and
 * when the invoice is absent the caller skips its work.
 */
package com.paypal.here.activities.refund;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.commons.lang.Optional;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.android.base.commons.ui.util.CurrencyFormatter;
import com.paypal.android.base.util.BigDecimalUtils;
import com.paypal.android.base.util.PlatformUtil;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.activities.printer.PrinterPresenterFactory;
import com.paypal.here.domain.invoicing.RefundDetails;
import com.paypal.here.domain.invoicing.RefundHistory;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.domain.shopping.PPHInvoice;
import com.paypal.here.services.cardreader.CardReaderListenerAdapter;
import com.paypal.here.services.cardreader.ICardReaderService;
import com.paypal.here.services.invoicing.InvoiceManagementService;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.transaction.TransactionControllerAdapter;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

public class RefundPresenter extends AbstractPresenter<Refund.View, RefundModel, Refund.Controller>
                             implements Refund.Presenter
{
    
    /**
     * Remaining total from the controller, compared with the entered amount to choose a full or
     * partial refund receipt.
     */
    private final BigDecimal _remainingAmount;
    private final String _invoiceId;
    private final IMerchant _merchant;
    private final InvoiceManagementService _invoiceManagementService;
    private final IMerchantService _merchantService;
    private final PaymentService _paymentService;
    private final ICardReaderService _cardReaderService;
    private final AppStatusService _appStatusService;

    private static final String LOG_TAG = RefundPresenter.class.getName();

    public RefundPresenter(RefundModel model, Refund.View view, Refund.Controller controller,
            InvoiceManagementService invoiceManagementService, IMerchantService merchantService, String invoiceId,
            BigDecimal remainingAmount, PaymentService paymentService,
            ICardReaderService cardReaderService, AppStatusService appStatusService)
    {
        super(model, view, controller);

        _invoiceId = invoiceId;
        // The merchant is captured once here and supplies country, currency and locale data for
        // the rest of the screen's life.
        _merchant = merchantService.getActiveUser();
        _remainingAmount = remainingAmount;
        _paymentService = paymentService;
        _cardReaderService = cardReaderService;
        _invoiceManagementService = invoiceManagementService;
        _merchantService = merchantService;
        _appStatusService = appStatusService;
    }

    @Override
    public void initComponents()
    {
        _model.receiptSent.set(false);
        _model.invoiceId.set(_invoiceId);
        _model.country.set(_merchant.getCountry());

        // The entered amount is limited to the length of the maximum transaction amount as text
        _model.addFormatter("currencyFormatter", new RefundAmountFormatter(_merchant.getCurrencyCode(),
                Double.toString(999999.0).length()));

        // Preset the total charged amount
        _model.refundAmount.set(_model.remainingAmount.value());
        // The date is fixed once at screen start and reused for both the refund history entry and
        // the receipt details, so both carry the same timestamp.
        _model.date.set(new Date());
        beginRefund();
    }

    /**
     * If the invoice is not found, or it has no last transaction record, the refund session is
     * started with a null record. The controller instance created here receives the SDK's
     * callbacks for the whole session.
     */
    private void beginRefund()
    {
        Optional<PPHInvoice> removeRet = _invoiceManagementService.getInvoiceById(_invoiceId);
        TransactionRecord loadedRecord = null;

        if (removeRet.hasValue())
        {
            loadedRecord = removeRet.getValue().getLastTransactionRecord();
        }

        _paymentService.beginRefund(loadedRecord, new PPHRefundTransactionController());
    }

    @Override
    public void modelChanged(ModelChangeEvent event)
    {
    }

    @Override
    public void processViewEvent(ViewEvent event)
    {
        // A refund click is validated here before the base class also receives the event.
        if (event.type.equals(Refund.View.RefundWithoutCardActions.REFUND_CLICKED))
        {
            handleRefund();
        }

        super.processViewEvent(event);
    }

    @Override
    public void onViewInitialized()
    {
        super.onViewInitialized();

        // Applies the colour and button state for the preset amount before any typing, so a zero
        // remaining amount starts with the button disabled.
        onRefundAmountChange();

        // Cash-or-check refunds lock the amount; that path passes the invoice grand total to the
        // payment service rather than the entered amount.
        if (_model.cashOrCheck.value())
        {
            _view.makeAmounNotEditable();
        }
    }

    public void onPause()
    {
        super.onPause();

        // The invoice is looked up on each call, so the decision follows the invoice's current
        // last transaction record.
        if (allowsEMVCardPresentRefund())
        {
            _paymentService.pausePayment();
        }

    };

    public void onResume()
    {
        super.onResume();

        if (allowsEMVCardPresentRefund())
        {
            _paymentService.resumePayment();
        }
    };

    /**
     * Forwards SDK transaction callbacks into this presenter's view and services; callbacks not
     * overridden here keep the adapter's behaviour.
     */
    public class PPHRefundTransactionController extends TransactionControllerAdapter
    {

        protected PPHRefundTransactionController()
        {
        }

        @Override
        public Activity getCurrentActivity()
        {
            // The SDK is given whichever screen the app status service reports as active.
            return _appStatusService.getActiveScreen();
        }

        @Override
        public void onUserRefundOptionSelected(TransactionController.PaymentOption refundOption)
        {
            RefundPresenter.this._view.closeDialog();
        }

        @Override
        public void onContactlessReaderTimeout(final Activity host,
                final TransactionController.ContactlessReaderTimeoutOptionsHandler handler)
        {
            Logging.i(LOG_TAG, "onContactlessReaderTimeout");
            onContactlessTimeout(host, handler);
        }

        @Override
        public void onReadyToCancelTransaction(TransactionController.CancelTransactionReason reason)
        {
            RefundPresenter.this._view.closeDialog();
        }

        @Override
        public void printReceipt(final Activity host)
        {
            // Receipt details are attached to the invoice before its id goes to the printer; if
            // the invoice is not found, nothing is printed.
            Optional<PPHInvoice> removeRet = _invoiceManagementService.getInvoiceById(_invoiceId);

            if (removeRet.hasValue())
            {
                PPHInvoice pphInvoice = removeRet.getValue();
                addReceiptDetailsToInvoice(pphInvoice, _paymentService, _merchantService);
                PrinterPresenterFactory.print(host, pphInvoice.getInvoiceID());
            }
        }
    }

    /*
     * Displays the contactless timeout dialog requested by the SDK
     */
    private void onContactlessTimeout(final Activity activity,
            final TransactionController.ContactlessReaderTimeoutOptionsHandler onDialog)
    {
        Log.i(LOG_TAG, "onContactlessTimeout");

        /*
         * Listener that listens to any events that can disrupt the dialog's navigation flow
         */
        final CardReaderListener cardInsertListener = new CardReaderListenerAdapter() {
            /*
             * A card/reader events occurred, on these events we dismiss any dialog being currently displayed
             */
            @Override
            public void onCardReaderEvent(PPError<CardReaderListener.CardReaderEvents> error)
            {
                CardReaderListener.CardReaderEvents readerEvent = error.getErrorCode();
                if (CardReaderListener.CardReaderEvents.CardInserted.equals(readerEvent)
                        || CardReaderListener.CardReaderEvents.RequestToCancel.equals(readerEvent))
                {
                    // this is the anonymous listener itself, the same object registered as
                    // cardInsertListener, so it unregisters itself.
                    dismissContactlessTimeoutDialog(this);
                }
            }

            /*
             * When payment reader gets disconnected, we dismiss any dialog being currently displayed
             */
            @Override
            public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType)
            {
                dismissContactlessTimeoutDialog(this);
            }
        };

        // Both buttons close the dialog and unregister the listener first, then report the choice
        // to the SDK: retry contactless on the first, cancel the transaction on the second.
        _view.showContactlessTimeoutDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(final View view)
            {
                dismissContactlessTimeoutDialog(cardInsertListener);
                onDialog.onTimeout(TransactionController.ContactlessReaderTimeoutOptions.RETRY_WITH_CONTACTLESS);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(final View view)
            {
                dismissContactlessTimeoutDialog(cardInsertListener);
                onDialog.onTimeout(TransactionController.ContactlessReaderTimeoutOptions.CANCEL_TRANSACTION);
            }
        });

        // The listener is registered after the dialog is shown and stays registered until one of
        // the dismiss paths runs.
        _cardReaderService.registerCardReaderEvents(cardInsertListener);
    }

    /*
     * Dismisses the timeout dialog and unregisters the listener
     */
    private void dismissContactlessTimeoutDialog(final CardReaderListener listener)
    {
        _view.closeDialog();
        _cardReaderService.unregisterCardReaderEvents(listener);
    }
    
    /**
     * Whether the invoice's last transaction was read by a Miura reader while a bluetooth reader is active.
     */
    private boolean allowsEMVCardPresentRefund()
    {
        // Stays false when the invoice, its last record, the card or its data source type is
        // missing.
        boolean result = false;
        Optional<PPHInvoice> removeRet = _invoiceManagementService.getInvoiceById(_invoiceId);
        if (removeRet.hasValue())
        {
            PPHInvoice invoice = removeRet.getValue();
            TransactionRecord record = invoice.getLastTransactionRecord();
            if (record != null && record.getSecureCreditCard() != null
                    && record.getSecureCreditCard().getDataSourceType() != null)
            {
                SecureCreditCard scd = record.getSecureCreditCard();
                SecureCreditCard.DataSourceType dataSourceType = scd.getDataSourceType();
                boolean bluetoothReaderActive = _cardReaderService.isBluetoothReaderActive();
                // Only the five Miura source types qualify. For example, MIURA_CHIP with a
                // bluetooth reader active gives true, and the same card with no active bluetooth
                // reader gives false.
                boolean validDataSourceType = dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE)
                        || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_SWIPE)
                        || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CHIP)
                        || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD)
                        || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP);

                if (bluetoothReaderActive && validDataSourceType)
                {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void addReceiptDetails(ReceiptDetails.TransactionType transactionType) {
        Optional<PPHInvoice> removeRet = _invoiceManagementService.getInvoiceById(_invoiceId);

        if (removeRet.hasValue())
        {
            PPHInvoice invoice = removeRet.getValue();
            // The status is set to REFUNDED for both the full and the partial transaction type.
            invoice.setStatus(Invoice.Status.REFUNDED);
            String countryCode = _merchant.getCountry().getCode();
            Locale locale = PlatformUtil.getApplicatonDefaultLocale();
            ReceiptDetails.Builder builder = new ReceiptDetails.Builder();

            builder.setLocale(locale).setCountryCode(countryCode);
            builder.setTransactionType(transactionType);
            // The receipt shows the amount the user entered, and the date set when the screen
            // started.
            builder.setRefundTotal(_model.refundAmount.value());
            builder.setDate(_model.date.value());

            invoice.addReceiptDetails(builder.build());
        }
    }

    /**
     * Completes the refund if the amount is valid, otherwise shows the invalid amount dialog
     */
    private void handleRefund()
    {
        // The entered amount is rejected when the formatted value is null or above the remaining
        // amount. For example, 12.50 against 10.00 remaining shows the invalid dialog, while 10.00
        // proceeds. Only this upper bound is checked, and it is compared as doubles.
        BigDecimal refundAmount = BigDecimalUtils.formatAsAmount(_model.refundAmount.value());
        BigDecimal remainingAmount = BigDecimalUtils.formatAsAmount(_model.remainingAmount.value());

        if (refundAmount == null || refundAmount.doubleValue() > remainingAmount.doubleValue())
        {
            _view.launchInvalidRefundAmountDialog();
        }
        else
        {
            completeRefundRequest();
        }
    }

    /**
     * Adds the refund to the invoice's refund history and processes the refund
     */
    public void completeRefundRequest()
    {
        Optional<PPHInvoice> removeRet = _invoiceManagementService.getInvoiceById(_invoiceId);

        if (removeRet.hasValue())
        {
            PPHInvoice invoice = removeRet.getValue();

            // The history entry is written before the payment call, and nothing shown removes it
            // when the refund fails.
            RefundHistory refundHistory = invoice.getRefundHistory();
            // The amount is negated before it is formatted, so a refund of 5 is stored as the
            // string form of -5.
            refundHistory.addRefundDetails(new RefundDetails(_merchant.getCurrencyCode(),
                    invoice.getInvoiceSummary().getTransactionID(), _model.date.value(), BigDecimalUtils.formatAsString(_model.refundAmount.value().negate()), ""));
            invoice.setRefundHistory(refundHistory);

            if (_model.cashOrCheck.value())
            {
                // The cash-or-check refund is given the invoice grand total. On success it passes
                // a null transaction record, and receiptSent keeps the false set in
                // initComponents.
                _paymentService.doCashOrCheckRefund(
                        removeRet.getValue().getGrandTotal(),
                        new DefaultResponseHandler<InvoiceStatus, PPError<TransactionManager.PaymentErrors>>() {
                            @Override public void onSuccess(InvoiceStatus invoiceStatus)
                            {
                                onRefundSuccess(null);
                            }

                            @Override public void onError(PPError<TransactionManager.PaymentErrors> error)
                            {
                                onRefundFailure();
                            }
                        }
                );
            }
            else {
                // Card refunds use the entered amount; the handler records the receipt flag before
                // routing to success or failure.
                _paymentService.processRefund(_model.refundAmount.value(), new RefundResultHandler());
            }
        }
    }

    class RefundResultHandler
            implements DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>>
    {
        private RefundResultHandler()
        {
        }

        /**
         * Goes to thank you page
         *
         * @param response
         */
        @Override
        public void onSuccess(TransactionManager.PaymentResponse response)
        {
            // The receipt flag is stored before onRefundSuccess launches the thank-you screen,
            // which reads it from the model.
            _model.receiptSent.set(response.isReceiptSent());
            onRefundSuccess(response.getTransactionRecord());
        }

        /**
         *
         * @param error PPError
         */
        @Override
        public void onError(PPError<TransactionManager.PaymentErrors> error)
        {
            // Boolean.valueOf yields true only for the text "true" in any case; any other message,
            // including null, records that no receipt was sent.
            Boolean isReceiptSent = Boolean.valueOf(error.getDetailedMessage());
            _model.receiptSent.set(isReceiptSent);
            onRefundFailure();
        }
    }

    @Override
    public void onABRightButtonClicked()
    {
        super.onABRightButtonClicked();

        // The action bar's right button runs the same amount check as the refund click event.
        handleRefund();
    }

    /**
     * Handles back navigation
     */
    @Override public void onABLeftImageClicked()
    {
        super.onABLeftImageClicked();
        _controller.onBackPressed();
    }
    
    /**
     * Changes the refund button visual effect based on if the refund amount is $0.00 or not
     */
    private void onRefundAmountChange()
    {
        // BigDecimal.compareTo returns -1, 0 or 1, so this is true only for amounts above zero;
        // 0.00 greys the text and disables the button.
        boolean isRefundPositive = _model.refundAmount.value().compareTo(BigDecimal.ZERO) == 1;
        _view.updateRefundAmountTextColor(isRefundPositive);
        _view.toggleRefundEnabled(isRefundPositive);
    }

    /**
     * Adds the receipt details as a full or partial refund and goes to the thank you page
     */
    @Override
    public void onRefundSuccess(TransactionRecord transactionRecord) {
        // On the cash-or-check path this record is null.
        _paymentService.setActiveTransactionRecord(transactionRecord);

        // compareTo ignores scale, so with 20.00 remaining a refund of 20.0 gives REFUND and 5.00
        // gives REFUND_PARTIAL.
        addReceiptDetails(_model.refundAmount.value().compareTo(_remainingAmount) == 0 ? ReceiptDetails.TransactionType.REFUND : ReceiptDetails.TransactionType.REFUND_PARTIAL);
        // The flag must be set before goToThankYou, which copies it into the thank-you intent.
        _model.isSuccess.set(true);
        _controller.goToThankYou();
    }

    /**
     * Goes to thank you page on refund failure
     */
    @Override
    public void onRefundFailure()
    {
        // Set before navigation for the same reason as in onRefundSuccess; refundHistory entries
        // already written remain.
        _model.isSuccess.set(false);
        _controller.goToThankYou();
    }

    /**
     * Updates the refund amount from the formatted input, stripping the currency symbol and separators
     */
    class RefundAmountFormatter extends CurrencyFormatter
    {
        private RefundAmountFormatter(String currencyCode, int maxIntegralDigits)
        {
            super(currencyCode, maxIntegralDigits);
        }

        @Override
        public void onFormatComplete(String val)
        {
            super.onFormatComplete(val);

            String currencySymbol = _model.currencySymbol.value();
            String pattern = "[$,"+currencySymbol+"]";
            // The pattern is a character class of "$", "," and the merchant's symbol, so
            // "$1,234.50" becomes "1234.50" before conversion.
            String strAmount = val.replaceAll(pattern, "");
            BigDecimal refundAmount = BigDecimalUtils.formatAsBigDecimal(strAmount);

            _model.refundAmount.set(refundAmount);

            // Each completed edit refreshes the text colour and the enabled state of the refund
            // button.
            onRefundAmountChange();
        }
    }
}

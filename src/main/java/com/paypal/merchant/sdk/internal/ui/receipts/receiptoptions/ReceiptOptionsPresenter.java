/*
 * Drives the receipt options screen: once the layout exists it sets the outcome title and amount,
 * adds merchant buttons plus a no-receipt button, and relabels the email and text buttons with
 * masked buyer details. A click either sends a receipt straight to the known masked address, opens
 * the send screen for input, or ends the flow without a receipt. Each way the flow ends goes
 * through finishTransactionFlow, which reports to the refund or transaction listener on the
 * session, unregisters the controller's listeners and finishes the activity. initComponents must
 * run before any click handler, because it creates the reporting descriptor they log through.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptPresenter;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.CurrencyUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.Map;

/**
 * This is the base presenter for the Order/Payment Complete receipt screens
 * It contains the logic for showing Email/Text receipt options along with any custom buttons defined by the merchant
 */
public class ReceiptOptionsPresenter extends BaseReceiptPresenter {

    /**
     * Picked once from the session state in initComponents; each click handler logs through it.
     */
    private ReceiptOptionsReportingDescriptor.Descriptor mReportingDescriptor;

    /**
     * Held with its concrete type so the presenter can call this screen's setters and navigation
     * methods.
     */
    private ReceiptOptionsActivity mOptionsActivity;

    public ReceiptOptionsPresenter(ReceiptOptionsActivity optionsActivity, SDKUITransactionController transactionController) {
        super(optionsActivity, transactionController);
        this.mOptionsActivity = optionsActivity;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        mReportingDescriptor = ReceiptOptionsReportingDescriptor.getDescriptor(SDKCore.getTrackingService(),
                mTransactionSession);

        // The page view is logged right after the descriptor is chosen, once per initComponents
        // call.
        mReportingDescriptor.logPageView();
    }

    @Override
    public void onLayoutInitialized() {

        super.onLayoutInitialized();

        //If the TransactionRecord was not captured correctly don't show this screen
        if (mTransactionSession.getTransactionRecord() == null && mTransactionSession.getInvoice() == null) {
            // NO need to show this screen
            finishTransactionFlow(false);
        }
        else {
            // Titles and buttons come first; checkForBuyerInfo then overwrites the email and text
            // button labels when masked details exist.
            mSDKUITransactionController.showReceiptOptionsDialog();
            setupTitles();
            addReceiptOptionButtons();
            checkForBuyerInfo();
        }
    }

    /**
     * Email and phone are handled separately, so a buyer with only an email gets only the email
     * button relabeled. The phone label is the calling code, a space and the masked number: "+44"
     * and "***123" give "+44 ***123".
     */
    private void checkForBuyerInfo() {
        if(mBuyerInfo != null) {
            String email = mBuyerInfo.getMaskedEmail();
            String callingCode = mBuyerInfo.getPhoneCallingCode();
            String phone = mBuyerInfo.getMaskedPhone();
            if (StringUtil.isNotEmpty(email)) {
                mOptionsActivity.showMaskedEmail(email);
            }
            if (StringUtil.isNotEmpty(phone)) {
                mOptionsActivity.showMaskedPhone(callingCode+" "+phone);
            }
        }
    }

    private void setupTitles() {

        // The checks run in the order success, failed, cancelled, declined, and the first match
        // wins. A cancelled refund gets the refund-failure title, and the declined branch has no
        // refund split. If no flag is set, the status line keeps its layout text.
        if (mTransactionSession.isTransactionSuccess()) {
            if (mTransactionSession.isRefund()) {
                mOptionsActivity.setRefundSuccessTitle();
            }
            else {
                mOptionsActivity.setPaymentCompleteTitle();
            }
        }
        else if (mTransactionSession.isTransactionFailed()) {
            if (mTransactionSession.isRefund()) {
                mOptionsActivity.setRefundFailureTitle();
            }
            else {
                mOptionsActivity.setPaymentFailedTitle();
            }
        }
        else if (mTransactionSession.isTransactionCancelled()) {
            if(mTransactionSession.isRefund()) {
                mOptionsActivity.setRefundFailureTitle();
            }
            else {
                mOptionsActivity.setPaymentCancelledTitle();
            }
        }
        else if (mTransactionSession.isTransactionDeclined()) {
            mOptionsActivity.setPaymentDeclineTitle();
        }

        // The action bar shows the amount in the active merchant's currency
        String currencyCode = PayPalHereSDK.getMerchantManager().getActiveMerchant()
                .getMerchantCurrency().getCurrencyCode();

        // Symbol and formatted amount are joined with no space: a symbol "€" and a formatted
        // "10.00" give "€10.00".
        String title = CurrencyUtil.getCurrencySymbol(currencyCode) + BigDecimalUtils.formatAsString(mTransactionSession.getAmount());
        mOptionsActivity.setActionBarTitle(title);
    }

    private void addReceiptOptionButtons() {

        // A missing options object or map only skips the merchant buttons; the no-receipt button
        // is added regardless.
        SDKReceiptScreenOptions screenOptions = getScreenOptions();

        if (screenOptions != null) {

            Map<String, SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback> opts = screenOptions.getScreenOptions();

            if (opts != null) {

                // Buttons follow the map's iteration order, and entries with a null callback are
                // skipped.
                for (Map.Entry<String, SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback> e : opts.entrySet()) {

                    String buttonName = e.getKey().toString();
                    SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback callback = e.getValue();

                    if (buttonName != null && callback != null) {
                        mOptionsActivity.addButton(buttonName, callback);
                    }
                }
            }
        }

        mOptionsActivity.addNoReceiptButton();
    }

    public SDKReceiptScreenOptions getScreenOptions() {
        return mTransactionSession.getTransactionController().getReceiptScreenOptions();
    }

    /**
     * Writes the receipt-sent flag into the session's stored response and returns that same
     * object, so the listener sees whether a receipt went out.
     */
    public TransactionManager.PaymentResponse getFinalizePaymentResponseWithUpdatedReceiptOptions(boolean preValue) {

        TransactionManager.PaymentResponse response = mTransactionSession.getFinalizePaymentResponse();

        if (preValue) {
            ((SDKUITransactionController.PaymentResponseImpl) response).setReceiptSent(true);
        }
        else {
            ((SDKUITransactionController.PaymentResponseImpl) response).setReceiptSent(false);
        }

        return response;
    }

    /**
     * Reporting order matters: a refund with a cash-or-check listener reports there and skips the
     * transaction listener. Otherwise a success passes the finalized response with its receipt
     * flag, and any other outcome passes an error. With neither listener set nothing is reported,
     * but unregistering and finishing still happen.
     */
    private void finishTransactionFlow(boolean receiptSent) {

        if (mTransactionSession.isRefund() && mTransactionSession.getCashorCheckRefundResponseListener()!= null) {
            if(mTransactionSession.isTransactionSuccess()) {
                mTransactionSession.getCashorCheckRefundResponseListener().onSuccess(mTransactionSession.getCashorCheckRefunResponseStatus());
            } else {
                mTransactionSession.getCashorCheckRefundResponseListener().onError(new PPError<>(TransactionManager.PaymentErrors.ErrorHandledBySDK));
            }

        } else if (mTransactionSession.getTransactionResponseListener() != null) {

            if (mTransactionSession.isTransactionSuccess()) {
                TransactionManager.PaymentResponse paymentResponse = getFinalizePaymentResponseWithUpdatedReceiptOptions(
                        receiptSent);
                mTransactionSession.getTransactionResponseListener().onSuccess(paymentResponse);
            }
            else {
                PPError<TransactionManager.PaymentErrors> error = getPaymentError(mTransactionSession.getInvoice(),
                        receiptSent);
                mTransactionSession.getTransactionResponseListener().onError(error);
            }
        }

        // Listeners are unregistered only after the result has been reported; the activity then
        // finishes with the matching receipt state.
        mSDKUITransactionController.unRegisterAllListeners(true);

        if (receiptSent) {
            mOptionsActivity.finishReceiptSent();
        }
        else {
            mOptionsActivity.finishNoReceiptSent();
        }


    }

    /**
     * Reuses the invoice's last error codes when one exists and otherwise falls back to
     * ErrorHandledBySDK; in both cases receiptSent goes in as the string "true" or "false" in the
     * final argument.
     */
    private PPError<TransactionManager.PaymentErrors> getPaymentError(InvoiceImpl invoice,boolean receiptSent) {
        PPError error;

        if (invoicingErrorOccured(invoice)) {
            PPError lastError = invoice.getLastError();
            error = new PPError<>(lastError.getErrorCode(),lastError.getDetailErrorCode(),Boolean.toString(receiptSent));
        } else {
            error = new PPError<TransactionManager.PaymentErrors>(TransactionManager.PaymentErrors.ErrorHandledBySDK,Boolean.toString(receiptSent));
        }

        return error;
    }

    private boolean invoicingErrorOccured(InvoiceImpl invoice) {
        return invoice != null && invoice.getLastError() != null;
    }

    public void handleNoReceiptClicked() {
        mReportingDescriptor.logNoneLink();
        finishTransactionFlow(false);
    }

    /**
     * With a masked email on file the receipt is sent directly; without one, the send screen opens
     * for input.
     */
    public void handleSendReceiptViaEmailClicked() {

        mReportingDescriptor.logEmailLink();
        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getMaskedEmail())) {
            sendEmailReceipt();
        }
        else { // email address not available
            goToEmailReceipt();
        }
    }

    public void handleSendReceiptViaTextClicked() {

        mReportingDescriptor.logTextLink();
        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getMaskedPhone())) {
            sendTextReceipt();
        }
        else { // phone number not available
            goToTextReceipt();
        }
    }

    /**
     * Prefills the send screen with the full email, not the masked one, and passes an empty string
     * when none is known.
     */
    public void goToEmailReceipt() {
        String email = "";

        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getEmail())) {
            email = mBuyerInfo.getEmail();
        }

        mOptionsActivity.goToEmailReceiptScreen(email);
    }

    public void goToTextReceipt() {
        String phone = "";

        if (mBuyerInfo != null && StringUtil.isNotEmpty(mBuyerInfo.getPhone())) {
            phone = mBuyerInfo.getPhone();
        }
        mOptionsActivity.goToTextReceiptScreen(phone);
    }

    /**
     * Builds fresh buyer info holding only the masked email and sends to that masked value;
     * handleReceiptSuccess and handleReceiptFailure below end the flow with receiptSent true or
     * false.
     */
    private void sendEmailReceipt() {
        String email = mBuyerInfo.getMaskedEmail();
        BuyerInfoImpl.Builder buyerInfoBuilder = new BuyerInfoImpl.Builder();
        buyerInfoBuilder.setMaskedEmail(email);
        setupBuyerInfo(buyerInfoBuilder);
        sendReceipt(email);
    }

    /**
     * Works like sendEmailReceipt but carries the masked phone together with its calling code.
     */
    private void sendTextReceipt() {
        String phone = mBuyerInfo.getMaskedPhone();
        String phoneCallingCode = mBuyerInfo.getPhoneCallingCode();
        BuyerInfoImpl.Builder buyerInfoBuilder = new BuyerInfoImpl.Builder();
        buyerInfoBuilder.setMaskedPhone(phone);
        buyerInfoBuilder.setPhoneCallingCode(phoneCallingCode);
        setupBuyerInfo(buyerInfoBuilder);
        sendReceipt(phone);
    }

    /**
     * Trace: 6006 finishes with receiptSent true, 6003 leaves this screen open, and any other
     * code, such as 0, finishes with receiptSent false.
     */
    public void handleActivityResult(int requestCode, int resultCode) {
        // 6003: back to the receipt options, 6006: receipt sent
        if(6003 != resultCode) {
            finishTransactionFlow(6006 == resultCode);
        }
    }

    @Override
    public void handleReceiptSuccess() {
        finishTransactionFlow(true);
    }

    @Override
    public void handleReceiptFailure() {
        finishTransactionFlow(false);
    }
}

/*
 * Drives a receipt send for the active transaction. initComponents must run first to load the
 * session and buyer info. sendReceipt shows progress, builds an invoice carrying receipt details,
 * and then takes one of two routes. It either sends a copy of the transaction record with that
 * invoice attached, or, when there is no record, saves the invoice and sends it. Send and save
 * handlers dismiss the progress dialog and either finish the activity, show an error toast, or
 * pass a session timeout to the controller. A TokenExpiration handler then retries the whole send
 * or finishes with no receipt.
 */
package com.paypal.merchant.sdk.internal.ui.receipts;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.ui.Presenter;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.PlatformUtils;

import java.util.Date;

public abstract class BaseReceiptPresenter extends Presenter {

    protected TransactionManager mTransactionManager;

    /**
     * Static, so it is shared by every presenter instance. TokenExpiration reads it to resend to
     * the last address entered.
     */
    protected static String mEmailOrMobile;

    public TransactionSession mTransactionSession;

    private BaseReceiptActivity mReceiptActivity;
    public BuyerInfo mBuyerInfo;

    public SDKUITransactionController mSDKUITransactionController;

    private String mLogTag;

    /**
     * Tags which step a token expiry interrupted when the expiry is handed to the controller.
     */
    enum ReceiptOperationStepType {

        SendReceipt,
        UpdateInvoice
    }

    public BaseReceiptPresenter(BaseReceiptActivity activity, SDKUITransactionController transactionController) {
        mReceiptActivity = activity;
        // Log tag taken from the concrete activity subclass, so logs name the actual screen.
        mLogTag = mReceiptActivity.getClass().getSimpleName();
        mSDKUITransactionController = transactionController;
    }

    @Override
    public void initComponents() {
        mTransactionManager = PayPalHereSDK.getTransactionManager();
        // The cast requires the SDK's manager to be TransactionManagerImpl; any other
        // implementation throws ClassCastException.
        mTransactionSession = ((TransactionManagerImpl) mTransactionManager).getTransactionSession();
        // An empty buyer info is the default, replaced below only when the record carries one.
        mBuyerInfo = new BuyerInfoImpl.Builder().build();

        TransactionRecord record = mTransactionSession.getTransactionRecord();

        if(record != null && record.getBuyerInfo() != null) {
            mBuyerInfo = record.getBuyerInfo();
        }
        Logging.d(mLogTag, "[EMV] receipt options presented");
    }

    /**
     * Checks run in a fixed order, so a cancelled refund reports CancelledTransaction. Only a
     * refund that is neither cancelled nor declined reports RefundTransaction.
     */
    private TransactionManager.SendReceiptTransactionType getTransactionType() {
        TransactionManager.SendReceiptTransactionType transactionType;

        if (mTransactionSession.isTransactionCancelled()) {
            transactionType = TransactionManager.SendReceiptTransactionType.CancelledTransaction;
        } else if (mTransactionSession.isTransactionDeclined()) {
            transactionType = TransactionManager.SendReceiptTransactionType.DeclinedTransaction;
        } else if (mTransactionSession.isRefund()) {
            transactionType = TransactionManager.SendReceiptTransactionType.RefundTransaction;
        } else {
            transactionType = TransactionManager.SendReceiptTransactionType.SaleTransaction;
        }
        return transactionType;
    }

    /**
     * If an invoice exists, its buyer info is returned even when null, with no fall back to the
     * record.
     */
    public BuyerInfo getBuyerInfo() {
        //Prefer the invoice's buyer info, otherwise fall back to the transaction record's.
        return mTransactionSession.getInvoice() != null ?
                mTransactionSession.getInvoice().getBuyerInfo() : mTransactionSession.getTransactionRecord() != null ?
                mTransactionSession.getTransactionRecord().getBuyerInfo() : null;
    }

    /**
     * Keeps the current receipt customer id and preference token, then replaces mBuyerInfo with
     * the builder's other fields plus those two.
     */
    public void setupBuyerInfo(BuyerInfoImpl.Builder buyerInfoBuilder) {
        buyerInfoBuilder.setReceiptCustomerId(mBuyerInfo.getReceiptCustomerId());
        buyerInfoBuilder.setReceiptPreferenceToken(mBuyerInfo.getReceiptPreferenceToken());
        mBuyerInfo = buyerInfoBuilder.build();
    }

    protected Invoice getInvoiceWithReceiptDetails(TransactionRecord record) {
        ReceiptDetails.Builder details = new ReceiptDetails.Builder();

        // Locale and country code are set only when the active merchant has a current address.
        if(PayPalHereSDK.getMerchantManager().getActiveMerchant().getCurrentAddress() != null) {
            String countryCode = PayPalHereSDK.getMerchantManager().getActiveMerchant().getCurrentAddress().getCountryCode();
            details.setLocale(PlatformUtils.getApplicatonDefaultLocale()).setCountryCode(countryCode);
        }

        //Update receipt details with the current transaction type
        ReceiptDetails.TransactionType type = ReceiptDetails.TransactionType.SALE;
        
        // A non-refund stays SALE. A refund becomes REFUND with the session amount as refund total
        // when successful, DECLINE when declined, and VOID when cancelled. A refund matching none
        // of these stays SALE.
        if(mTransactionSession.isRefund()) {
            if(mTransactionSession.isTransactionSuccess()) {
                type = ReceiptDetails.TransactionType.REFUND;
                details.setRefundTotal(mTransactionSession.getAmount());
            } else if(mTransactionSession.isTransactionDeclined()) {
                type = ReceiptDetails.TransactionType.DECLINE;
            } else if(mTransactionSession.isTransactionCancelled()) {
                type = ReceiptDetails.TransactionType.VOID;
            }
        }

        details.setTransactionType(type);
        details.setDate(new Date());

        InvoiceImpl invoice = mTransactionSession.getInvoice();

        // With no session invoice but a PayPal invoice id on the record, a fresh invoice carrying
        // just that id is built.
        if(invoice == null && record != null && record.getPayPalInvoiceId() != null) {
            invoice = new InvoiceImpl();
            invoice.setInvoiceID(record.getPayPalInvoiceId());
        }

        // Invoice status overrides the type chosen above: PAID gives SALE, FAILURE gives DECLINE
        // and CANCELED gives VOID. Other statuses keep the earlier type, so a successful refund
        // with a PAID invoice ends as SALE with its refund total still set.
        if(invoice != null) {
            if(invoice.getStatus() == Invoice.Status.PAID) {
                details.setTransactionType(ReceiptDetails.TransactionType.SALE).setDate(new Date());
            } else if(invoice.getStatus() == Invoice.Status.FAILURE) {
                details.setTransactionType(ReceiptDetails.TransactionType.DECLINE).setDate(new Date());
            } else if(invoice.getStatus() == Invoice.Status.CANCELED) {
                details.setTransactionType(ReceiptDetails.TransactionType.VOID).setDate(new Date());
            }

            invoice.addReceiptDetails(details.build());
        }
        // Null when there is neither a session invoice nor an invoice id on the record.
        return invoice;
    }

    public void sendReceipt(final String emailOrMobile) {
        // Every branch below, or the handlers it starts, dismisses this dialog.
        mReceiptActivity.showProgressDialog();
        mEmailOrMobile = emailOrMobile;

        //Attach the invoice with receipt details, used directly when there is no transaction record.

        final TransactionManager.SendReceiptTransactionType tType = getTransactionType();
        final TransactionRecord record = mTransactionSession.getTransactionRecord();
        // May be null; the branches below decide what is sent.
        final Invoice invoice = getInvoiceWithReceiptDetails(record);

        if(record != null) {
            // The record itself is left untouched; a copy with the built invoice attached is sent
            // instead.
            TransactionRecordImpl recordWithInvoice = new TransactionRecordImpl(record.getTransactionId(),
                    record.getTransactionHandle(), record.getAuthCode(),
                    record.getPayPalInvoiceId(), record.getTransactionDate(), invoice);

            recordWithInvoice.setBuyerInfo(mBuyerInfo);

            PayPalHereSDK.getTransactionManager().sendReceipt(recordWithInvoice, emailOrMobile, tType, new SendReceiptHandler());
        } else if(invoice != null) {
            invoice.setBuyerInfo(mBuyerInfo);
            //Save the invoice before sending the receipt
            invoice.save(new DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>>() {
                @Override
                public void onSuccess(Boolean response) {
                    Logging.d(mLogTag, "Invoice Save onSuccess");
                    PayPalHereSDK.getTransactionManager().sendReceipt(invoice, emailOrMobile, tType, new SendReceiptHandler());

                }

                @Override
                public void onError(PPError<PPError.BasicErrors> error) {
                    Logging.d(mLogTag, "Invoice Save onError");
                    mReceiptActivity.cancelProgressDialog();
                    // A session timeout goes to the controller with an UpdateInvoice handler; any
                    // other error just shows a toast and leaves the screen open.
                    if (MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())) {
                        mTransactionSession.getTransactionController().onTokenExpired(mReceiptActivity, onTokenExpired(ReceiptOperationStepType.UpdateInvoice));
                    } else {
                        mReceiptActivity.showSendErrorToast();
                    }
                }
            });
        } else {
            // With neither record nor invoice there is nothing to send, so the dialog is closed
            // and an error is shown.
            mReceiptActivity.cancelProgressDialog();
            mReceiptActivity.showSendErrorToast();
        }
    }

    /**
     * Called by the send handler, so subclasses can override it to change what success does.
     */
    public void handleReceiptSuccess() {
        mReceiptActivity.finishReceiptSent();
    }

    public void handleReceiptFailure() {
        mReceiptActivity.finishNoReceiptSent();
    }

    /**
     * Inner class, so it reads the presenter's activity, session and log tag directly.
     */
    class SendReceiptHandler implements DefaultResponseHandler<Boolean, PPError<TransactionManager.SendReceiptErrors>> {

        private SendReceiptHandler() {}

        @Override
        public void onSuccess(Boolean response) {
            Logging.d(mLogTag, "SendReceiptHandler: onSuccess");
            mReceiptActivity.cancelProgressDialog();
            handleReceiptSuccess();
        }

        @Override
        public void onError(PPError<TransactionManager.SendReceiptErrors> error) {
            Logging.e(mLogTag, "SendReceiptHandler: onError Error: " + error.getDetailedMessage());
            mReceiptActivity.cancelProgressDialog();
            // Mirrors the save error path but tags the expiry as SendReceipt.
            if (MerchantUtil.isSessionTimeOutError(error.getDetailErrorCode())) {
                mTransactionSession.getTransactionController().onTokenExpired(mReceiptActivity, onTokenExpired(ReceiptOperationStepType.SendReceipt));
            } else {
                mReceiptActivity.showSendErrorToast();
            }
        }
    }

    private TransactionController.TokenExpirationHandler onTokenExpired(ReceiptOperationStepType step) {
        return new TokenExpiration(step);
    }

    public class TokenExpiration implements TransactionController.TokenExpirationHandler {

        private ReceiptOperationStepType mType;

        public TokenExpiration(ReceiptOperationStepType type) {
            mType = type;
        }

        @Override
        public void continueTransaction() {
            // Reruns the whole send, whichever step expired. It shows progress again, rebuilds the
            // invoice and targets the stored address.
            sendReceipt(mEmailOrMobile);
        }

        @Override
        public void abortTransaction() {
            // Closes any open progress dialog, then finishes with the no-receipt result.
            mReceiptActivity.cancelProgressDialog();
            handleReceiptFailure();
        }
    }
}

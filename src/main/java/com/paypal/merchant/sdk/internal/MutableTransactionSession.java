/*
 * Gives the SDK write access to a TransactionSession: each setter stores one value into a field
 * declared in TransactionSession. The transaction flow fills these fields in as a payment or
 * refund proceeds, including the card, responses, listeners, invoice, and flags for PIN, fallback
 * and contactless handling. Only setFinalTransactionResult applies a rule. Every other setter
 * overwrites its field unconditionally, including with null.
 */
package com.paypal.merchant.sdk.internal;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.TransactionController;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;
import java.util.Currency;

public class MutableTransactionSession extends TransactionSession {

    /**
     * Constructs TransactionSession.
     *
     * @param refundTransaction true for a refund transaction, false for
     *                          payment transaction
     */
    public MutableTransactionSession(boolean refundTransaction) {
        super();
        // The refund flag is set only here, for the life of the session. No setter changes it.
        mRefundTransaction = refundTransaction;
    }

    public void setTransactionResponseListener(DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>>
                                               transactionResponseListener) {
        mTransactionResponseListener = transactionResponseListener;
    }

    public void setPayResponse(TransactionManager.PaymentResponse payResponse) {
        // mPayResponse and mFinalizePaymentResponse are separate slots. This setter fills the pay
        // response, and setTransactionResponse fills the finalize response.
        mPayResponse = payResponse;
    }

    public void setTransactionResponse(
            TransactionManager.PaymentResponse finalizePaymentResponse) {
        mFinalizePaymentResponse = finalizePaymentResponse;
    }

    public void setCreditCard(SecureCreditCard creditCard) {
        mCreditCard = creditCard;
    }

    public void setIsOfflinePin(boolean isOfflinePin) {
        mIsOfflinePin = isOfflinePin;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Writes the shared mAmount field, so that slot serves as the refund amount.
     */
    public void setRefundAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    public void setCurrency(Currency currency) {
        this.mCurrency = currency;
    }

    /**
     * Keeps the first definite result. Unknown is always stored, which resets the session, while
     * any other status is stored only when the current one is Unknown. Example: for two
     * non-Unknown statuses A and B, starting from Unknown, A is kept and a later B is ignored.
     * Passing Unknown then lets a following B through.
     */
    public void setFinalTransactionResult(TransactionStatus status) {
        if (TransactionSession.TransactionStatus.Unknown == status) {
            mTransactionStatus = status;
        } else if (this.mTransactionStatus ==
                TransactionSession.TransactionStatus.Unknown){
            mTransactionStatus = status;
        }
    }

    public void setSDKCurrency(com.paypal.merchant.sdk.domain.Currency SDKCurrency) {
        this.mSDKCurrency = SDKCurrency;
    }

    public void setTransactionRecord(TransactionRecord mTransactionRecord) {
        this.mTransactionRecord = mTransactionRecord;
    }

    public void setTransactionController(TransactionController controller) {
        mTransactionController = controller;
    }

    public void setInvoice(InvoiceImpl invoice) {
        mInvoice = invoice;
    }

    public void setPaymentType(TransactionManager.PaymentType paymentType) {
        mPaymentType = paymentType;
    }

    public void setTransactionAttemptNotified(boolean notified) {
        mTransactionAttemptNotified = notified;
    }

    public void setCardReaderEventSession(
            CardReaderEventSession cardReaderEventSession) {
        mCardReaderEventSession = cardReaderEventSession;
    }

    /**
     * The cash or check refund listener is stored separately from the card payment listener that
     * setTransactionResponseListener sets.
     */
    public void setCashorCheckRefundResponseListener(DefaultResponseHandler<InvoiceStatus,
            PPError<TransactionManager.PaymentErrors>> refundResponseListener) {
        mRefundResponseListener = refundResponseListener;
    }

    public void setCashorCheckRefunResponseStatus(InvoiceStatus status) {
        mCashorCheckRefunResponseStatus = status;
    }

    /**
     * The wrong-PIN and max-PIN-retry flags are independent booleans, and setting one does not
     * clear the other.
     */
    public void setWrongOnlineErrorReceived(boolean wrongOnlineErrorReceived) {
        mWrongOnlineErrorReceived = wrongOnlineErrorReceived;
    }

    public void setMaxOnlinePinRetryErrorReceived(boolean maxOnlinePinRetryErrorReceived) {
        mMaxOnlinePinRetryErrorReceived = maxOnlinePinRetryErrorReceived;
    }

    public void setFallbackSwipe(boolean isFallbackSwipe) {
        mIsFallbackSwipe = isFallbackSwipe;
    }

    public void setReaderActivatedForContactLessTransaction(
            boolean isReaderActivatedForContactLessTransaction) {
        mReaderActivatedForContactLessTransaction = isReaderActivatedForContactLessTransaction;
    }

    public void setInvoiceListener(InvoiceImpl.InvoiceUpdateListener invoiceListener) {
        mInvoiceListener = invoiceListener;
    }

    public void setFallbackToAContactTransaction(
            boolean shouldFallbackToAContactTransaction) {
        mShouldFallbackToAContactTransaction = shouldFallbackToAContactTransaction;
    }

    /**
     * The parameter shadows the field name, so "this." is required to assign the field.
     */
    public void setEMVDataForFinalize(String mEMVDataForFinalize) {
        this.mEMVDataForFinalize = mEMVDataForFinalize;
    }

    public void setWaitingForContactlessPIN(
            boolean isWaitingForContactlessPIN) {
        mWaitingForContactlessPIN = isWaitingForContactlessPIN;
    }
}

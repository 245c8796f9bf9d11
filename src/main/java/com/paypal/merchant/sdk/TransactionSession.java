/*
 * Holds the mutable state of one payment or refund. Other SDK code writes the public fields
 * directly, and callers read them back through the getters and predicates. The card-kind checks
 * look only at the data source type of mCreditCard. getAmount prefers the invoice total over
 * mAmount except for refunds. isCardInserted asks the active card reader manager rather than
 * reading stored state. The constructor starts each session with status Unknown, all flags false
 * and no card, response or amount.
 */
package com.paypal.merchant.sdk;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.CardReaderEventSession;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;

import java.math.BigDecimal;

public class TransactionSession {
    /**
     * Unknown is the starting value set by the constructor; each isTransaction... predicate tests
     * for exactly one of these constants.
     */
    public static enum TransactionStatus {
        Unknown,
        TransactionSuccess,
        TransactionDecline,
        TransactionCancel,
        TransactionFail,
    }

    public TransactionStatus getTransactionStatus(){
        return mTransactionStatus;
    }

    /**
     * There are no setters here, so every field that has a getter is assigned directly by the code
     * that drives the transaction.
     */
    public boolean mRefundTransaction;
    public boolean mTransactionAttemptNotified;
    public boolean mIsOfflinePin;
    public boolean mIsFallbackSwipe;
    public TransactionManager.PaymentType mPaymentType;
    public DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> mTransactionResponseListener;
    public DefaultResponseHandler<InvoiceStatus, PPError<TransactionManager.PaymentErrors>> mRefundResponseListener;

    public boolean mReaderActivatedForContactLessTransaction;
    public InvoiceImpl.InvoiceUpdateListener mInvoiceListener;
    public InvoiceStatus mCashorCheckRefunResponseStatus;
    public boolean mMaxOnlinePinRetryErrorReceived;
    public boolean mWrongOnlineErrorReceived;

    public DefaultResponseHandler<InvoiceStatus, PPError<TransactionManager.PaymentErrors>> getCashorCheckRefundResponseListener() {
        return mRefundResponseListener;
    }

    public InvoiceStatus getCashorCheckRefunResponseStatus() {
        return mCashorCheckRefunResponseStatus;
    }

    public BigDecimal mAmount;
    public java.util.Currency mCurrency;
    public Currency mSDKCurrency;
    /**
     * The status predicates compare by identity, so if this is set to null every one of them,
     * including isTransactionStatusUnknown, returns false.
     */
    public TransactionStatus mTransactionStatus;
    public CardReaderEventSession mCardReaderEventSession;
    public Bitmap mBitmap;
    public TransactionManager.PaymentResponse mPayResponse;
    public TransactionManager.PaymentResponse mFinalizePaymentResponse;
    public SecureCreditCard mCreditCard;
    public InvoiceImpl mInvoice;
    public TransactionRecord mTransactionRecord;

    public TransactionController mTransactionController;
    public boolean mShouldFallbackToAContactTransaction;

    public String getEMVDataForFinalize() {
        return mEMVDataForFinalize;
    }

    public String mEMVDataForFinalize;

    public boolean isWaitingForContactlessPIN() {
        return mWaitingForContactlessPIN;
    }

    public boolean mWaitingForContactlessPIN;
    /**
     * Fields not assigned here, such as mPaymentType, mInvoice, the listeners and
     * mIsFallbackSwipe, keep Java's defaults of null or false.
     */
    public TransactionSession(){
        mTransactionRecord = null;

        mPayResponse = null;
        mFinalizePaymentResponse = null;

        mCreditCard = null;
        mBitmap = null;

        mAmount = null;
        mCurrency = null;

        mTransactionStatus = TransactionStatus.Unknown;

        mRefundTransaction = false;
        mTransactionAttemptNotified = false;
        mIsOfflinePin = false;
        mShouldFallbackToAContactTransaction = false;
        mEMVDataForFinalize = null;
        mWaitingForContactlessPIN = false;
    }

    public DefaultResponseHandler<TransactionManager.PaymentResponse, PPError<TransactionManager.PaymentErrors>> getTransactionResponseListener() {
        return mTransactionResponseListener;
    }

    public TransactionController getTransactionController() {
        return mTransactionController;
    }

    public TransactionRecord getTransactionRecord() {
        return mTransactionRecord;
    }


    public TransactionManager.PaymentResponse getPayResponse() {
        return mPayResponse;
    }

    public TransactionManager.PaymentResponse getFinalizePaymentResponse() {
        return mFinalizePaymentResponse;
    }

    public SecureCreditCard getCreditCard() {
        return mCreditCard;
    }

    public boolean isOfflinePin() { return mIsOfflinePin; }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The invoice wins only for a non-refund session that has an invoice. For example, a sale
     * whose invoice grand total is 12.50 and whose mAmount is 10 returns 12.50, while the same
     * values on a refund return 10.
     */
    public BigDecimal getAmount() {
        if(mRefundTransaction || null == mInvoice){
            return mAmount;
        }
        return mInvoice.getGrandTotal();
    }

    /**
     * This needs a strictly positive amount, so both null and zero give false. Because compareTo
     * ignores scale, 0.00 counts as zero and is rejected.
     */
    public boolean hasValidAmount() {
        BigDecimal amount = getAmount();
        return amount != null && amount.compareTo(BigDecimal.ZERO) > 0;
    }

    public java.util.Currency getCurrency() {
        return mCurrency;
    }

    /**
     * The return type is boxed, but the value is always a real true or false, never null.
     */
    public Boolean isTransactionSuccess() {
        return TransactionStatus.TransactionSuccess == mTransactionStatus;
    }

    public Boolean isTransactionCancelled(){
        return TransactionStatus.TransactionCancel == mTransactionStatus;
    }

    public Boolean isTransactionDeclined() {
        return TransactionStatus.TransactionDecline == mTransactionStatus;
    }

    public boolean isTransactionFailed() {return TransactionStatus.TransactionFail == mTransactionStatus;}

    public Boolean isTransactionStatusUnknown() {return TransactionStatus.Unknown == mTransactionStatus;}

    public Currency getSDKCurrency() {
        return mSDKCurrency;
    }

    public InvoiceImpl getInvoice() {
        return mInvoice;
    }

    public TransactionManager.PaymentType getPaymentType() {
        return mPaymentType;
    }

    public boolean isRefund() {
        return mRefundTransaction;
    }

    /**
     * This casts the manager returned by PayPalHereSDK to CardReaderManagerImpl.
     * PayPalHereSDK.init must have run first, since the manager reference is null until then.
     */
    public Boolean isCardInserted()
    {
        return (((CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager()).isCardInsertedInMiuraReader());
    }

    /**
     * A contactless chip source counts as a chip transaction here and also as contactless in
     * isContactLessTransaction. A session with no card returns false.
     */
    public boolean isChipTransaction() {
        return mCreditCard != null && (mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CHIP) ||
                mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP));
    }

    /**
     * Both contactless variants, chip and MSD, count. The two methods below split them back apart.
     */
    public boolean isContactLessTransaction() {
        return mCreditCard != null && (mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP) ||
                                       mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD));
    }

    public boolean isContactLessMSDTransaction() {
        return mCreditCard != null && (mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD));
    }

    public boolean isContactLessChipTransaction() {
        return mCreditCard != null && (mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP));
    }

    /**
     * This covers the plain swipe and MIURA_FB_SWIPE, which are the two swipe source types.
     */
    public boolean isMiuraSwipeTransaction() {
        return mCreditCard != null && (mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_SWIPE) ||
                                       mCreditCard.getDataSourceType().equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE));
    }

    /**
     * This is the union of the chip, contactless and swipe groups, so any other data source type,
     * or a null card, gives false.
     */
    public boolean isMiuraTransaction() {
        return isChipTransaction() || isContactLessTransaction() || isMiuraSwipeTransaction();
    }

    /**
     * The card's signature flag is consulted only for chip or contactless sources, so a swiped
     * card that reports a signature requirement still returns false.
     */
    public boolean isSignatureRequiredForChipTransaction() {
        return (isChipTransaction() || isContactLessTransaction()) && mCreditCard != null && mCreditCard.isSignatureRequired();
    }

    /**
     * Only PaymentType.UnencryptedCreditCard counts as manual entry. A null payment type gives
     * false here, and also in isCheckOrCashTransaction.
     */
    public boolean isManualCardTransaction(){
        return (TransactionManager.PaymentType.UnencryptedCreditCard == mPaymentType);
    }

    public boolean isCheckOrCashTransaction(){
        return (TransactionManager.PaymentType.Cash == mPaymentType || TransactionManager.PaymentType.Cheque == mPaymentType);
    }

    public Boolean isTransactionAttemptNotified(){
        return mTransactionAttemptNotified;
    }

    public CardReaderEventSession getCardReaderEventSession() {
        return mCardReaderEventSession;
    }

    public boolean didReceiveWrongOnlinePinError(){
        return mWrongOnlineErrorReceived;
    }

    public boolean didReceiveMaxOnlinePinRetryError(){
        return mMaxOnlinePinRetryErrorReceived;
    }

    public boolean isFallbackSwipe(){
        return mIsFallbackSwipe;
    }

    public boolean isReaderActivatedForContactLessTransaction(){
        return mReaderActivatedForContactLessTransaction;
    }

    public InvoiceImpl.InvoiceUpdateListener getInvoiceListener(){
        return mInvoiceListener;
    }

    public boolean shouldFallbackToAContactTransaction(){
        return mShouldFallbackToAContactTransaction;
    }
}

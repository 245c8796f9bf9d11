package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;

import java.util.Currency;
import java.util.Date;

/**
 * A container for all information returned by the transaction endpoint
 */
public class TransactionRecordImpl implements TransactionRecord {
    /**
     * The seller receiving money the current transaction
     */
    private Merchant mSeller = null;
    /**
     * The ID for the transaction
     */
    private String mTransactionId = null;
    /**
     * The PayPal invoice ID, of the merchant
     */
    private String mPayPalInvoiceId = null;
    /**
     * The correlation id associated with this transaction
     */
    private String mCorrelationId = null;
    /**
     * The currency used in this transaction
     */
    private Currency mCurrency = null;
    /**
     * The buyer information
     */
    private BuyerInfo mBuyerInfo;
    /**
     * Has PayPal wallet been involved with this transaction
     */
    private boolean mPaidWithPaypal = false;
    /**
     * Transaction date in backend server
     */
    private Date mTransactionDate = null;
    /**
     * The Auth code associated with this transaction
     */
    private String mAuthCode = null;
    /**
     * The handle associated with this transaction
     */
    private String mTransactionHandle = null;
    /**
     * The secure credit card information
     */
    private SecureCreditCard mSecureCreditCard = null;
    /**
     * Response code
     */
    private String mResponseCode = null;

    /**
     * Authorization ID
     */
    private String mAuthorizationId = null;

    /**
     * Invoice for transaction record
     */
    private Invoice mInvoiceForRecord;

    /**
     * Default constructor
     */
    public TransactionRecordImpl() {
    }

    /**
     * Cosntructor
     * @param transacRecord - Object from which new object created with same properties
     */
    public TransactionRecordImpl(TransactionRecord transacRecord) {
        // Copies only the id, handle, date, invoice ids, auth code, authorization id and card.
        // Seller, currency, buyer info, correlation id, response code and the PayPal flag stay at
        // their defaults. The record must be non-null.
        this.mTransactionId = transacRecord.getTransactionId();
        this.mTransactionHandle = transacRecord.getTransactionHandle();
        this.mTransactionDate = transacRecord.getTransactionDate();
        this.mPayPalInvoiceId = transacRecord.getPayPalInvoiceId();
        this.mInvoiceForRecord = transacRecord.getInvoice();
        this.mAuthCode = transacRecord.getAuthCode();
        this.mAuthorizationId = transacRecord.getAuthorizationId();
        this.mSecureCreditCard = transacRecord.getSecureCreditCard();
    }

    /**
     * Constructor
     * @param transactionId transaction id
     * @param transactionHandle transaction handle
     * @param authCode auth code
     * @param payPalInvoiceId paypal invoice id
     * @param transactionDate transaction date
     * @param invoiceAssociatedWithTransactionRecord invoice for transaction invoice
     */
    public TransactionRecordImpl(String transactionId, String transactionHandle, String authCode,
                                 String payPalInvoiceId, Date transactionDate, Invoice invoiceAssociatedWithTransactionRecord) {
        // Used for records that carry an auth code and handle. The authorization id stays null.
        mTransactionId = transactionId;
        mTransactionHandle = transactionHandle;
        mTransactionDate = transactionDate;
        mPayPalInvoiceId = payPalInvoiceId;
        mInvoiceForRecord = invoiceAssociatedWithTransactionRecord;
        mAuthCode = authCode;
    }

    /**
     * Constructor
     * @param transactionId transaction id
     * @param authorizationId  authorization id
     * @param payPalInvoiceId payPal invoice id
     * @param transactionDate transaction date
     * @param invoiceAssociatedWithTransactionRecord invoice for transaction invoice
     */
    public TransactionRecordImpl(String transactionId, String authorizationId, String payPalInvoiceId,
                                 Date transactionDate, Invoice invoiceAssociatedWithTransactionRecord) {
        // Used for authorization records. The handle and auth code stay null here.
        mTransactionId = transactionId;
        mAuthorizationId = authorizationId;
        mTransactionDate = transactionDate;
        mPayPalInvoiceId = payPalInvoiceId;
        mInvoiceForRecord = invoiceAssociatedWithTransactionRecord;
    }

    /**
     * Constructor
     * @param transactionId transaction id
     * @param payPalInvoiceId payPal invoice id
     * @param transactionDate transaction date
     * @param invoiceAssociatedWithTransactionRecord invoice for transaction invoice
     */

    public TransactionRecordImpl(String transactionId, String payPalInvoiceId, Date transactionDate, Invoice invoiceAssociatedWithTransactionRecord){
        // Neither the auth code, handle nor authorization id is set. Only the setters can fill
        // them later.
        mTransactionId = transactionId;
        mTransactionDate = transactionDate;
        mPayPalInvoiceId = payPalInvoiceId;
        mInvoiceForRecord = invoiceAssociatedWithTransactionRecord;
    }

    /**
     * Getter: Invoice generated for this transaction
     * @return the invoiceForRecord
     */
    @Override
    public Invoice getInvoice() {
        return mInvoiceForRecord;
    }

    /**
     * Getter: BuyerInfo
     *
     * @return the buyerInfo
     */
    @Override
    public BuyerInfo getBuyerInfo() {
        // No constructor sets this, so it stays null until setBuyerInfo is called.
        return mBuyerInfo;
    }

    /**
     * Setter: BuyerInfo
     *
     * @param buyerInfo the buyerInfo to set
     */
    public void setBuyerInfo(BuyerInfo buyerInfo) {
        this.mBuyerInfo = buyerInfo;
    }

    /**
     * @return the seller
     */
    @Override
    public Merchant getSeller() {
        // No constructor sets the seller. It stays null until setSeller is called.
        return mSeller;
    }

    /**
     * @param seller the seller to set
     */
    public void setSeller(Merchant seller) {
        this.mSeller = seller;
    }

    /**
     * @return the currency
     */
    @Override
    public Currency getCurrency() {
        // No constructor sets the currency. It stays null until setCurrency is called.
        return mCurrency;
    }

    /**
     * @param currency the currency to set
     */
    public void setCurrency(Currency currency) {
        this.mCurrency = currency;
    }

    /**
     * @return the transactionId
     */
    @Override
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * @param transactionId the transactionId to set
     */
    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

    /**
     * Getter: PayPal invoice ID
     *
     * @return the payPalInvoiceId
     */
    @Override
    public String getPayPalInvoiceId() {
        return mPayPalInvoiceId;
    }

    /**
     * Setter: PayPal invoice ID
     *
     * @param payPalInvoiceId the payPalInvoiceId to set
     */
    public void setPayPalInvoiceId(String payPalInvoiceId) {
        this.mPayPalInvoiceId = payPalInvoiceId;
    }

    /**
     * Getter: Transaction date
     *
     * @return the transactionDate
     */
    @Override
    public Date getTransactionDate() {
        return mTransactionDate;
    }

    /**
     * Setter: Transaction date
     *
     * @param transactionDate the transactionDate to set
     */
    public void setTransactionDate(Date transactionDate) {
        this.mTransactionDate = transactionDate;
    }

    /**
     * Getter: Paypal info
     *
     * @return the paidWithPaypal
     */
    @Override
    public boolean getPaidWithPayPal() {
        // Defaults to false, and no constructor changes it, including the copy constructor.
        return mPaidWithPaypal;
    }

    /**
     * Setter: Paypal info
     *
     * @param paidWithPaypal the paidWithPaypal to set
     */
    public void setPaidWithPayPal(boolean paidWithPaypal) {
        this.mPaidWithPaypal = paidWithPaypal;
    }

    /**
     * Getter: Correlation ID
     *
     * @return the correlationId
     */
    @Override
    public String getCorrelationId() {
        // Only setCorrelationId fills this. The copy constructor does not carry it over.
        return mCorrelationId;
    }

    /**
     * Setter: Correlation ID
     *
     * @param correlationId the correlationId to set
     */
    public void setCorrelationId(String correlationId) {
        this.mCorrelationId = correlationId;
    }

    /**
     * Getter: AUTH code
     *
     * @return the authCode
     */
    @Override
    public String getAuthCode() {
        return mAuthCode;
    }

    /**
     * Setter: AUTH code
     *
     * @param authCode the authCode to set
     */
    public void setAuthCode(String authCode) {
        this.mAuthCode = authCode;
    }

    /**
     * Getter: Transaction handle
     *
     * @return the transactionHandle
     */
    @Override
    public String getTransactionHandle() {
        return mTransactionHandle;
    }

    /**
     * Setter: Transaction handle
     *
     * @param transactionHandle the transactionHandle to set
     */
    public void setTransactionHandle(String transactionHandle) {
        this.mTransactionHandle = transactionHandle;
    }

    /**
     * Getter: Secure credit card information
     *
     * @return the secureCreditCard
     */
    @Override
    public SecureCreditCard getSecureCreditCard() {
        // A null card makes TransactionUtils.isEmvRefund return false.
        return mSecureCreditCard;
    }

    /**
     * Setter: Secure credit card information
     *
     * @param secureCreditCard the secureCreditCard to set
     */
    public void setSecureCreditCard(SecureCreditCard secureCreditCard) {
        this.mSecureCreditCard = secureCreditCard;
    }

    /**
     * Getter: Response Code
     *
     * @return the mResponseCode
     */
    @Override
    public String getResponseCode() {
        // Only setResponseCode fills this. No constructor, including the copy constructor, sets
        // it.
        return mResponseCode;
    }

    /**
     * Setter: Response Code
     *
     * @param responseCode the responseCode to set
     */
    public void setResponseCode(String responseCode) {
        this.mResponseCode = responseCode;
    }

    /**
     * Getter: Authorization ID
     *
     * @return the authorizationId
     */
    @Override
    public String getAuthorizationId() {
        return mAuthorizationId;
    }

    /**
     * Setter: Authorization ID
     *
     * @param authorizationId the authorizationId to set
     */
    public void setAuthorizationId(String authorizationId) {
        this.mAuthorizationId = authorizationId;
    }
}

/*
 * Mutable holder for one payment to a recipient: currency, amount, recipient details, a note,
 * primary and backup funding source ids, pricing details and a fee bearer string. Most accessors
 * store and return values as given. A few change data: the currency getter fills in the current
 * currency code on first read, the amount setter turns commas into dots, and the recipient address
 * setter also sets the recipient type. The copy constructor reads each field through its getter.
 */
package com.paypal.here.domain.money;

import android.graphics.drawable.BitmapDrawable;

import com.paypal.android.base.Core;

/**
 * Object that abstracts the definition of a transaction
 */
public class Transaction {
    private String paymentCurrencyID;
    private String paymentAmount;
    private String recipientAddress;
    private String recipientDisplayName;
    private BitmapDrawable recipientDisplayIcon;
    private String recipientCountryCode;
    private String recipientType;
    private String note;
    private String primaryFSID;
    private String backupFSID;
    private PricingDetailsObject pricingDetails;
    private String newFeeBearer;

    /**
     * Every field starts null. getPaymentCurrencyID is the only getter that replaces a null.
     */
    public Transaction() {
        paymentCurrencyID = null;
        paymentAmount = null;
        recipientAddress = null;
        recipientDisplayName = null;
        recipientDisplayIcon = null;
        recipientCountryCode = null;
        recipientType = null;
        note = null;
        primaryFSID = null;
        backupFSID = null;
        pricingDetails = null;
        newFeeBearer = null;
    }

    /**
     * Because fields are read through the getters, a null currency in the source is resolved to
     * the current currency and stored in both the source and the copy. The icon and the pricing
     * details object are shared references, not new objects. A null argument throws
     * NullPointerException.
     */
    public Transaction(final Transaction copyTransaction) {
        paymentCurrencyID = copyTransaction.getPaymentCurrencyID();
        paymentAmount = copyTransaction.getPaymentAmount();
        recipientAddress = copyTransaction.getRecipientAddress();
        recipientDisplayName = copyTransaction.getRecipientDisplayName();
        recipientDisplayIcon = copyTransaction.getRecipientDisplayIcon();
        recipientCountryCode = copyTransaction.getRecipientCountryCode();
        recipientType = copyTransaction.getRecipientType();
        note = copyTransaction.getNote();
        primaryFSID = copyTransaction.getPrimaryFSID();
        backupFSID = copyTransaction.getBackupFSID();
        pricingDetails = copyTransaction.getPricingDetails();
        newFeeBearer = copyTransaction.getNewFeeBearer();
    }

    public String getPaymentCurrencyID() {
        // The current currency code is fetched once and kept, so a later change to it does not
        // reach this transaction. Calling setPaymentCurrencyID(null) makes the next read fetch it
        // again.
        if (paymentCurrencyID == null) {
            paymentCurrencyID = Core.getCurrentCurrencyCode();
        }
        return paymentCurrencyID;
    }

    public void setPaymentCurrencyID(final String paymentCurrencyID) {
        this.paymentCurrencyID = paymentCurrencyID;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(final String paymentAmount) {
        // Every comma becomes a dot, so "12,50" is stored as "12.50". A null amount throws
        // NullPointerException.
        this.paymentAmount = paymentAmount.replace(',', '.');
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientAddress(final String recipientAddress) {
        this.recipientAddress = recipientAddress;
        // Any value containing "@" is typed "Email" and anything else "Phone". Calling this after
        // setRecipientType overwrites that type. A null address throws NullPointerException.
        if (recipientAddress.contains("@")) {
            this.recipientType = "Email";
        } else {
            this.recipientType = "Phone";
        }
    }

    public String getRecipientDisplayName() {
        return recipientDisplayName;
    }

    public void setRecipientDisplayName(final String recipientDisplayName) {
        this.recipientDisplayName = recipientDisplayName;
    }

    public BitmapDrawable getRecipientDisplayIcon() {
        return recipientDisplayIcon;
    }

    public void setRecipientDisplayIcon(final BitmapDrawable recipientDisplayIcon) {
        this.recipientDisplayIcon = recipientDisplayIcon;
    }

    public String getRecipientCountryCode() {
        return recipientCountryCode;
    }

    public void setRecipientCountryCode(final String recipientCountryCode) {
        this.recipientCountryCode = recipientCountryCode;
    }

    public String getRecipientType() {
        return recipientType;
    }

    /**
     * Overrides the type derived in setRecipientAddress, but only if called after it.
     */
    public void setRecipientType(final String recipientType) {
        this.recipientType = recipientType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public String getPrimaryFSID() {
        return primaryFSID;
    }

    public void setPrimaryFSID(final String primaryFSID) {
        this.primaryFSID = primaryFSID;
    }

    public String getBackupFSID() {
        return backupFSID;
    }

    public void setBackupFSID(final String backupFSID) {
        this.backupFSID = backupFSID;
    }

    public PricingDetailsObject getPricingDetails() {
        return pricingDetails;
    }

    public void setPricingDetails(final PricingDetailsObject pricingDetails) {
        this.pricingDetails = pricingDetails;
    }

    public String getNewFeeBearer() {
        return newFeeBearer;
    }

    /**
     * Stored as given. Nothing in this class links it to the fee bearer held in pricingDetails.
     */
    public void setNewFeeBearer(final String newFeeBearer) {
        this.newFeeBearer = newFeeBearer;
    }
}

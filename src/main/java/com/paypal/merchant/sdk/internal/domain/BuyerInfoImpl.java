/*
 * Mutable buyer record filled in two ways. The nested Builder writes into a private staging
 * instance, and build copies it field by field into a new record. The record's own setters can
 * then change fields. Names are kept as separate first and last parts and joined on demand by
 * getFullName, and isPayPalUser is derived from the receipt customer id rather than stored.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.shopping.Shipping;

/**
 * {@link BuyerInfo} made with its Builder.
 */
public class BuyerInfoImpl implements BuyerInfo {

    /**
     * Every field starts null and stays null until a setter or the Builder sets it.
     */
    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mBusinessName;
    private String mPhone;
    private String mPhoneCallingCode;
    private String mMaskedEmail;
    private String mMaskedPhone;
    private String mReceiptCustomerId;
    private String mReceiptPreferenceToken;
    private Address mBillingAddress;
    private Shipping mShipping;

    /**
     * Private, so instances come only from the Builder.
     */
    private BuyerInfoImpl() {
    }

    public static class Builder implements BuyerInfo.Builder {
        /**
         * Staging instance the Builder's setters write into; it is never handed out, only copied
         * by build.
         */
        private final BuyerInfoImpl mBuyerInfo = new BuyerInfoImpl();

        @Override
        public Builder setEmail(String email) {
            // Builder setters touch only the staging instance, so no record sees the value until
            // build.
            mBuyerInfo.mEmail = email;
            return this;
        }

        @Override
        public Builder setFullName(String firstName, String lastName) {
            // Goes through the record's setFullName, so the Builder and the setter store names the
            // same way.
            mBuyerInfo.setFullName(firstName, lastName);
            return this;
        }

        @Override
        public Builder setBusinessName(String businessName) {
            mBuyerInfo.mBusinessName = businessName;
            return this;
        }

        @Override
        public Builder setPhoneNumber(String phone) {
            mBuyerInfo.mPhone = phone;
            return this;
        }

        @Override
        public Builder setPhoneCallingCode(String phoneCallingCode) {
            mBuyerInfo.mPhoneCallingCode = phoneCallingCode;
            return this;
        }

        @Override
        public Builder setMaskedEmail(String maskedEmail) {
            mBuyerInfo.mMaskedEmail = maskedEmail;
            return this;
        }

        @Override
        public Builder setMaskedPhone(String maskedPhone) {
            mBuyerInfo.mMaskedPhone = maskedPhone;
            return this;
        }

        @Override
        public Builder setReceiptCustomerId(String receiptCustomerId) {
            mBuyerInfo.mReceiptCustomerId = receiptCustomerId;
            return this;
        }

        @Override
        public Builder setReceiptPreferenceToken(String receiptPreferenceToken) {
            mBuyerInfo.mReceiptPreferenceToken = receiptPreferenceToken;
            return this;
        }

        @Override
        public Builder setBillingAddress(Address address) {
            mBuyerInfo.mBillingAddress = address;
            return this;
        }

        /**
         * Each call gives a new copy, so the builder may go on being used.
         */
        @Override
        public BuyerInfo build() {
            BuyerInfoImpl buyerInfo = new BuyerInfoImpl();
            // A shallow copy: the address and shipping objects are shared between the staging
            // instance and every record built from it.
            buyerInfo.mEmail = mBuyerInfo.mEmail;
            buyerInfo.mFirstName = mBuyerInfo.mFirstName;
            buyerInfo.mLastName = mBuyerInfo.mLastName;
            buyerInfo.mBusinessName = mBuyerInfo.mBusinessName;
            buyerInfo.mPhone = mBuyerInfo.mPhone;
            buyerInfo.mPhoneCallingCode = mBuyerInfo.mPhoneCallingCode;
            buyerInfo.mMaskedEmail = mBuyerInfo.mMaskedEmail;
            buyerInfo.mMaskedPhone = mBuyerInfo.mMaskedPhone;
            buyerInfo.mReceiptCustomerId = mBuyerInfo.mReceiptCustomerId;
            buyerInfo.mReceiptPreferenceToken = mBuyerInfo.mReceiptPreferenceToken;
            buyerInfo.mBillingAddress = mBuyerInfo.mBillingAddress;
            buyerInfo.mShipping = mBuyerInfo.mShipping;
            // Records already built are not changed by later Builder calls.
            return buyerInfo;
        }
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    /**
     * Changes only this record; the Builder and other records built from it are unaffected.
     */
    @Override
    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    /**
     * First and last name joined by a space; either one alone when the other is missing.
     */
    @Override
    public String getFullName() {
        // With "Ann" and "Lee" this gives "Ann Lee", with a null first name just "Lee", and with
        // both null, null.
        if (mFirstName == null) {
            return mLastName;
        }
        return mLastName == null ? mFirstName : mFirstName + " " + mLastName;
    }

    @Override
    public void setFullName(String firstName, String lastName) {
        // Both parts are replaced together, so passing null for one clears it.
        mFirstName = firstName;
        mLastName = lastName;
    }

    @Override
    public String getBusinessName() {
        return mBusinessName;
    }

    @Override
    public void setBusinessName(String businessName) {
        mBusinessName = businessName;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public void setPhone(String phone) {
        // Stored as given, separately from the calling code; nothing here combines or checks the
        // two.
        mPhone = phone;
    }

    @Override
    public String getPhoneCallingCode() {
        return mPhoneCallingCode;
    }

    @Override
    public void setPhoneCallingCode(String phoneCallingCode) {
        mPhoneCallingCode = phoneCallingCode;
    }

    @Override
    public String getMaskedEmail() {
        // Masked values are kept apart from the plain email and phone, and neither is derived from
        // the other here.
        return mMaskedEmail;
    }

    @Override
    public void setMaskedEmail(String maskedEmail) {
        mMaskedEmail = maskedEmail;
    }

    @Override
    public String getMaskedPhone() {
        return mMaskedPhone;
    }

    @Override
    public void setMaskedPhone(String maskedPhone) {
        mMaskedPhone = maskedPhone;
    }

    @Override
    public String getReceiptCustomerId() {
        return mReceiptCustomerId;
    }

    @Override
    public void setReceiptCustomerId(String receiptCustomerId) {
        mReceiptCustomerId = receiptCustomerId;
    }

    @Override
    public String getReceiptPreferenceToken() {
        return mReceiptPreferenceToken;
    }

    @Override
    public void setReceiptPreferenceToken(String receiptPreferenceToken) {
        mReceiptPreferenceToken = receiptPreferenceToken;
    }

    @Override
    public Address getBillingAddress() {
        return mBillingAddress;
    }

    @Override
    public void setBillingAddress(Address address) {
        // Stores the reference as given; the address object is not copied.
        mBillingAddress = address;
    }

    @Override
    public Shipping getShipping() {
        return mShipping;
    }

    @Override
    public void setShipping(Shipping shipping) {
        mShipping = shipping;
    }

    /**
     * A buyer known to the server (a receipt customer id) has a PayPal account.
     */
    @Override
    public boolean isPayPalUser() {
        // Null and empty ids both count as not a PayPal user, while any non-empty id, such as
        // "abc", counts as one.
        return mReceiptCustomerId != null && mReceiptCustomerId.length() > 0;
    }
}

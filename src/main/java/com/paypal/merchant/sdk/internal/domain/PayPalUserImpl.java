/*
 * Stores the basic user fields that merchant objects share, with plain getters and setters, and
 * answers two country questions by asking SDKCore's per-country interface. Subclasses such as
 * MerchantImpl read mUserCountry directly instead of going through getUserCountry.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.PayPalUser;
import com.paypal.merchant.sdk.internal.SDKCore;

public class PayPalUserImpl implements PayPalUser {

    /**
     * Null until setUserCountry is called; the country checks here and in MerchantImpl treat null
     * as their own case.
     */
    protected Country mUserCountry;
    protected String mEmail;
    protected String mPayerId;
    protected String mPhoneNumber;
    protected String mFirstName;
    protected String mLastName;
    protected String mAccountType;
    protected boolean mPinEstablished;
    public String mUserArtifact;

    public PayPalUserImpl(String email, String phoneNumber) {
        this.mEmail = email;
        this.mPhoneNumber = phoneNumber;
    }

    @Override
    public Country getUserCountry() {
        return mUserCountry;
    }

    @Override
    public void setUserCountry(Country mUserCountry) {
        this.mUserCountry = mUserCountry;
    }

    @Override
    public String getAccountType() {
        return mAccountType;
    }

    @Override
    public void setAccountType(String accountType) {
        this.mAccountType = accountType;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    @Override
    public String getPayerId() {
        return mPayerId;
    }

    @Override
    public void setPayerId(String mPayerId) {
        this.mPayerId = mPayerId;
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    @Override
    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    @Override
    public String getFullName() {
        // Joins the two parts with one space and no null check, so an unset last name shows as the
        // text null; first name "A" with no last name gives "A null".
        return mFirstName + " " + mLastName;
    }

    @Override
    public void setFullName(String firstName, String lastName) {
        this.mFirstName = firstName;
        this.mLastName = lastName;
    }

    @Override
    public boolean isNonFullMobileCountry() {
        final Country userCountry = getUserCountry();
        // False when the country or the per-country interface is missing; otherwise the interface
        // decides.
        return userCountry != null && SDKCore.getPerCountryInterface() != null ? SDKCore.getPerCountryInterface().isNonFullMobileCountry(userCountry) : false;
    }

    @Override
    public boolean isInCommercialCountry() {
        final Country country = getUserCountry();
        // An unknown country counts as commercial, but a known country with no per-country
        // interface does not.
        if (country == null) {
            return true;
        } else {
            return SDKCore.getPerCountryInterface() != null ? SDKCore.getPerCountryInterface().isCommercialCountry(country) : false;
        }
    }
}

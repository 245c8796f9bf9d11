package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.Address;

/**
 * User profile fields fetched for a merchant. mType records which kind of fetch produced them.
 */
public class MerchantUserInfo {
    
    private String mEmail;
    private boolean mVerified;
    private String mFamilyName;
    private String mGivenName;
    private String mBusinessName;
    private String mPhoneNumber;

    private Country mCountry;
    private Address mAddress;
    private String mUserId;
    private UserInfoType mType;

    /**
     * Only the user ID and email are set here. They have no setters, so they stay fixed. Other
     * fields stay null, and verified stays false, until set.
     */
    public MerchantUserInfo(String userId, String email)
    {
        mUserId = userId;
        mEmail = email;
    }

    /**
     * enum of fetched user info type
     */
    public static enum UserInfoType {
        TYPE_OPENID, TYPE_MERCHANT_FULL_PROFILE
    }
    
    /**
     * @return the mGivenName
     */
    public String getGivenName() {
        return mGivenName;
    }
    /**
     * @param mGivenName the mGivenName to set
     */
    public void setGivenName(String mGivenName) {
        this.mGivenName = mGivenName;
    }
    /**
     * @return the mBusinessName
     */
    public String getBusinessName() {
        return mBusinessName;
    }
    /**
     * @param mBusinessName the mBusinessName to set
     */
    public void setBusinessName(String mBusinessName) {
        this.mBusinessName = mBusinessName;
    }
    /**
     * @return the mPhoneNumber
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }
    /**
     * @param mPhoneNumber the mPhoneNumber to set
     */
    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }
    /**
     * @return the mCountry
     */
    public Country getCountry() {
        return mCountry;
    }
    /**
     * @param mCountry the mCountry to set
     */
    public void setCountry(Country mCountry) {
        this.mCountry = mCountry;
    }
    /**
     * @return the Email
     */
    public String getEmail() {
        return mEmail;
    }
    /**
     * @return the UserId
     */
    public String getUserId() {
        return mUserId;
    }
    /**
     * @return mFamilyName
     */
    public String getFamilyName() {
        return mFamilyName;
    }
    /**
     * @param mFamilyName the mFamilyName to set
     */
    public void setFamilyName(String mFamilyName) {
        this.mFamilyName = mFamilyName;
    }
    /**
     * @return mVerified
     */
    public boolean getVerifiedStatus() {
        return mVerified;
    }
        
    public void setAddress(Address address)
    {
       mAddress = address;
    }
    
    public Address getAddress()
    {
        return mAddress;
    }
    
    /**
     * @param verified the verified flag as a string
     */
    public void setVerifiedStatus(String verified) {
        // Only the exact lowercase string "true" sets the flag. "TRUE", "True" or "yes" all give
        // false.
        this.mVerified = verified.equals("true") ? true : false; // parsing the string as boolean flag.
    }

    /**
     * Null until setInfoType is called.
     */
    public UserInfoType getInfoType()
    {
        return mType;
    }

    public void setInfoType(UserInfoType type)
    {
        mType = type;
    }
}

/*
 * Mutable holder for one merchant location used with check-ins: each field has a getter and a
 * public setter, and nothing is validated or converted. Its dates stay the server's strings,
 * unlike CheckedInClientImpl, which parses its dates. Tools.create builds a new location from a
 * coordinate and a merchant, and the setters fill the remaining fields.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.Merchant;

/**
 * Settable {@link CheckedInMerchantLocation}, filled from the server's answers or created for a
 * merchant that has no location yet.
 */
public class CheckedInMerchantLocationImpl implements CheckedInMerchantLocation {

    /**
     * The status text every location from Tools.create gets.
     */
    public static final String STATUS_ACTIVE = "ACTIVE";

    private String mLocationId;
    private String mName;
    private String mInternalName;
    private String mStatus;
    /**
     * Latitude and longitude are 0.0 until set, so an unset location reads as 0,0 rather than as
     * missing.
     */
    private double mLatitude;
    private double mLongitude;
    private String mCreateDate;
    private String mUpdateDate;
    private String mMobility;
    private String mPhoneNumber;
    private String mGratuityType;
    private String mTabType;
    private String mTabExpirationDate;
    private Merchant.AvailabilityTypeEnum mAvailabilityType;
    /**
     * False until set; Tools.create sets it true.
     */
    private boolean mIsDefault;

    public CheckedInMerchantLocationImpl() {
    }

    public static class Tools {

        /**
         * A new active location of the merchant at the given place, named after the merchant's
         * business, without an id until the server saved it.
         */
        public static CheckedInMerchantLocationImpl create(double longitude, double latitude, Merchant merchant) {
            // Longitude comes first in the parameters; each value goes to its own setter, so
            // arguments swapped at the call site swap the coordinates without any error.
            CheckedInMerchantLocationImpl location = new CheckedInMerchantLocationImpl();
            location.setLongitude(longitude);
            location.setLatitude(latitude);
            location.setStatus(STATUS_ACTIVE);
            location.setAvailabilityType(Merchant.AvailabilityTypeEnum.OPEN);
            // Every location made here is marked the default; no other location is touched.
            location.setDefault(true);
            // A null merchant gives a location with position, status, availability and default
            // set, but with no name, internal name, phone number or mobility.
            if (merchant != null) {
                location.setName(merchant.getBusinessName());
                location.setInternalName(merchant.getInternalName());
                location.setPhoneNumber(merchant.getPhoneNumber());
                // Mobility is stored as the type's name text and stays null when the merchant has
                // no mobility type.
                if (merchant.getMobilityType() != null) {
                    location.setMobility(merchant.getMobilityType().getName());
                }
            }
            return location;
        }
    }

    @Override
    public String getLocationId() {
        return mLocationId;
    }

    public void setLocationId(String locationId) {
        mLocationId = locationId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getInternalName() {
        return mInternalName;
    }

    public void setInternalName(String internalName) {
        mInternalName = internalName;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * The latitude and longitude setters are the only setters declared by
     * CheckedInMerchantLocation, so code holding just the interface can move a location but change
     * nothing else.
     */
    @Override
    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    @Override
    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    @Override
    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    @Override
    public String getMobility() {
        return mMobility;
    }

    public void setMobility(String mobility) {
        mMobility = mobility;
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override
    public String getGratuityType() {
        return mGratuityType;
    }

    public void setGratuityType(String gratuityType) {
        mGratuityType = gratuityType;
    }

    @Override
    public String getTabType() {
        return mTabType;
    }

    public void setTabType(String tabType) {
        mTabType = tabType;
    }

    @Override
    public String getTabExpirationDate() {
        return mTabExpirationDate;
    }

    public void setTabExpirationDate(String tabExpirationDate) {
        mTabExpirationDate = tabExpirationDate;
    }

    @Override
    public Merchant.AvailabilityTypeEnum getAvailabilityType() {
        // Null unless set; Tools.create sets OPEN.
        return mAvailabilityType;
    }

    public void setAvailabilityType(Merchant.AvailabilityTypeEnum availabilityType) {
        mAvailabilityType = availabilityType;
    }

    /**
     * @return whether this is the merchant's default location
     */
    public boolean isDefault() {
        // Not part of CheckedInMerchantLocation, having no @Override, so only code holding this
        // class can read or set it.
        return mIsDefault;
    }

    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }
}

package com.paypal.merchant.sdk.domain;

/**
 * A location at which the merchant is checked in, so that customers can check in (open tabs).
 */
public interface CheckedInMerchantLocation {

    String getLocationId();

    String getName();

    String getInternalName();

    String getStatus();

    double getLatitude();

    void setLatitude(double latitude);

    double getLongitude();

    void setLongitude(double longitude);

    String getCreateDate();

    String getUpdateDate();

    String getMobility();

    String getPhoneNumber();

    String getGratuityType();

    String getTabType();

    String getTabExpirationDate();

    Merchant.AvailabilityTypeEnum getAvailabilityType();
}

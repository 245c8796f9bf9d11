/*
 * Holds the device and session values that CAL messages carry: carrier, country, device and dongle
 * type, model, OS version and session id. Each is a plain string field with no checks, so a field
 * not yet set reads as null. The debug flag is the only value not stored; it is read from SDKCore
 * on each call.
 */
package com.paypal.merchant.sdk.internal.service.cal;

import com.paypal.merchant.sdk.internal.SDKCore;

/**
 * The device and session details that every CAL message carries.
 */
public class CalLogContext {
    private String mCarrier;
    private String mCountry;
    private String mDeviceType;
    private String mDongleType;
    private String mModelNo;
    private String mOsVersion;
    private String mSessionId;

    /**
     * Debug counters are kept only while the SDK runs in debug mode.
     */
    public boolean isDebug() {
        // Delegates on every call, so the result follows the SDK's current debug setting rather
        // than one captured when this object was built.
        return SDKCore.isDebug();
    }

    public String getCarrier() {
        return mCarrier;
    }

    public void setCarrier(String carrier) {
        mCarrier = carrier;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getDongleType() {
        return mDongleType;
    }

    public void setDongleType(String dongleType) {
        mDongleType = dongleType;
    }

    public String getModelNo() {
        return mModelNo;
    }

    public void setModelNo(String modelNo) {
        mModelNo = modelNo;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }
}

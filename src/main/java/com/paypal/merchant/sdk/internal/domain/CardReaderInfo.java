package com.paypal.merchant.sdk.internal.domain;

/**
 * What a card reader reports about itself, as sent to the server when it is set for the merchant.
 */
public class CardReaderInfo {

    public enum Status {
        SWIPER_IN,
        SWIPER_OUT
    }

    /**
     * Whether the server lets the merchant use the reader.
     */
    public enum Eligibility {
        ALLOWED,
        DISALLOWED,
        MUST_REGISTER
    }

    private final String mSerial;
    private final String mBatch;
    private final String mFamily;
    private final Status mStatus;
    private Eligibility mEligibility;

    /**
     * @param family the reader family, a SecureCreditCard.DataSourceType name
     */
    public CardReaderInfo(String serial, String batch, String family, Status status) {
        mSerial = serial;
        mBatch = batch;
        mFamily = family;
        mStatus = status;
    }

    public String getSerial() {
        return mSerial;
    }

    public String getBatch() {
        return mBatch;
    }

    public String getFamily() {
        return mFamily;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * @return the server's answer when the reader was set, or null before that
     */
    public Eligibility getEligibility() {
        return mEligibility;
    }

    public void setEligibility(Eligibility eligibility) {
        mEligibility = eligibility;
    }
}

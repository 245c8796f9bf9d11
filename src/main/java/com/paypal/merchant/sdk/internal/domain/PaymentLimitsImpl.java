/*
 * Keeps a merchant's card-charge limits, signature threshold and capture tolerance, copied from a
 * MerchantStatus when MerchantImpl.setMerchantStatusInfo builds it. The values stay as returned,
 * including null. Setters that are not on PaymentLimits let code holding this class replace them
 * afterwards.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.PaymentLimits;

import java.math.BigDecimal;

public final class PaymentLimitsImpl implements PaymentLimits {

    private BigDecimal mMinCardChargeAllowed = null;
    private BigDecimal mMaxCardChargeAllowed = null;
    private BigDecimal mSignatureRequiredAbove = null;
    private BigDecimal mCaptureTolerancePercentage = null;

    /**
     * Reads each value once at construction; fresher MerchantStatus data needs a new object or the
     * setters.
     */
    public PaymentLimitsImpl(final MerchantStatus merchantStatus) {
        mMinCardChargeAllowed = merchantStatus.getMinCardChargeAllowed();
        mMaxCardChargeAllowed = merchantStatus.getMaxCardChargeAllowed();
        mSignatureRequiredAbove = merchantStatus.getSignatureRequiredAmount();
        mCaptureTolerancePercentage = merchantStatus.getCaptureTolerancePercentage();
    }

    @Override
    public BigDecimal getMinCardChargeAllowed() {
        return mMinCardChargeAllowed;
    }

    public void setMinCardChargeAllowed(final BigDecimal minCardChargeAllowed) {
        this.mMinCardChargeAllowed = minCardChargeAllowed;
    }

    @Override
    public BigDecimal getMaxCardChargeAllowed() {
        return mMaxCardChargeAllowed;
    }

    public void setMaxCardChargeAllowed(final BigDecimal maxCardChargeAllowed) {
        this.mMaxCardChargeAllowed = maxCardChargeAllowed;
    }

    @Override
    public BigDecimal getSignatureRequiredAbove() {
        return mSignatureRequiredAbove;
    }

    @Override
    public BigDecimal getMaximumCheckChargeAllowed() {
        // Check and check-in limits have no backing field, so both getters always return null.
        return null;
    }

    @Override
    public BigDecimal getMaximumCheckinChargeAllowed() {
        return null;
    }

    /**
     * Its name differs from getSignatureRequiredAbove, but it writes the same field that getter
     * returns.
     */
    public void setSignatureRequiredAmount(final BigDecimal signatureRequiredAbove) {
        this.mSignatureRequiredAbove = signatureRequiredAbove;
    }

    @Override
    public BigDecimal getCaptureTolerancePercentage() {
        return mCaptureTolerancePercentage;
    }

    public void setCaptureTolerancePercentage(BigDecimal captureTolerancePercentage) {
        this.mCaptureTolerancePercentage = captureTolerancePercentage;
    }
}

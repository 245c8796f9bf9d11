/*
 * Holds a merchant's status, accepted payment types and card charge limits as a mutable bean whose
 * fields stay null until their setters run. Nothing here checks the values or relates them to each
 * other, for example a minimum set above a maximum.
 */
package com.paypal.merchant.sdk.internal.domain;

import java.math.BigDecimal;
import java.util.List;

public class MerchantStatus {
    private String mStatus;
    /**
     * The setter keeps the passed list reference, so later changes to that list show through
     * getPaymentTypes.
     */
    private List<String> mPaymentTypes;
    /**
     * BigDecimal keeps the charge limits as exact decimal values, and any scale passed to a setter
     * is kept as given.
     */
    private BigDecimal mMaxCardChargeAllowed;
    private BigDecimal mMinCardChargeAllowed;
    private BigDecimal mSignatureRequiredAmount;
    private BigDecimal mCaptureTolerancePercentage;

    /**
     * The status field is a plain String, so these values are not enforced when setStatus is
     * called.
     */
    public enum Status
    {
        Ready,
        Eligible,
        Ineligible,
        Restricted
    }


    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public List<String> getPaymentTypes() {
        return mPaymentTypes;
    }

    public void setPaymentTypes(List<String> paymentTypes) {
        mPaymentTypes = paymentTypes;
    }

    public BigDecimal getMaxCardChargeAllowed() {
        return mMaxCardChargeAllowed;
    }

    public void setMaxCardChargeAllowed(BigDecimal maxCardChargeAllowed) {
        mMaxCardChargeAllowed = maxCardChargeAllowed;
    }

    public BigDecimal getMinCardChargeAllowed() {
        return mMinCardChargeAllowed;
    }

    public void setMinCardChargeAllowed(BigDecimal minCardChargeAllowed) {
        mMinCardChargeAllowed = minCardChargeAllowed;
    }

        public BigDecimal getSignatureRequiredAmount() {
        return mSignatureRequiredAmount;
    }

    public void setSignatureRequiredAmount(BigDecimal signatureRequiredAmount) {
        mSignatureRequiredAmount = signatureRequiredAmount;
    }

    public BigDecimal getCaptureTolerancePercentage() {
        return mCaptureTolerancePercentage;
    }

    public void setCaptureTolerancePercentage(BigDecimal captureTolerancePercentage) {
        mCaptureTolerancePercentage = captureTolerancePercentage;
    }
}

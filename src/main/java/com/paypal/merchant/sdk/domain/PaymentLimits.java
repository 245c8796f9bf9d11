package com.paypal.merchant.sdk.domain;

import java.math.BigDecimal;

/**
 * The amounts a merchant may charge, and above which a signature is required.
 */
public interface PaymentLimits {

    BigDecimal getMinCardChargeAllowed();

    BigDecimal getMaxCardChargeAllowed();

    BigDecimal getSignatureRequiredAbove();

    BigDecimal getMaximumCheckChargeAllowed();

    BigDecimal getMaximumCheckinChargeAllowed();

    BigDecimal getCaptureTolerancePercentage();
}

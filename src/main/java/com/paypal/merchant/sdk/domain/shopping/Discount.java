package com.paypal.merchant.sdk.domain.shopping;

import java.math.BigDecimal;

/**
 * A discount on an invoice. The value is an amount of money for TotalOff and a percentage
 * (10 for 10%) for PercentOff.
 */
public interface Discount {

    public enum Type {
        PercentOff,
        TotalOff
    }

    Type getType();

    BigDecimal getValue();
}

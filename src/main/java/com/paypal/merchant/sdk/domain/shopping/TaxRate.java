package com.paypal.merchant.sdk.domain.shopping;

import java.math.BigDecimal;

/**
 * A named tax rate. The rate is a fraction: 0.0825 is 8.25%.
 */
public interface TaxRate {

    String getName();

    void setName(String name);

    BigDecimal getRate();

    void setRate(BigDecimal rate);

    /**
     * @return the rate times 100, e.g. 8.25 for a rate of 0.0825
     */
    BigDecimal getRateAsPercent();

    long getId();

    void setId(long id);
}

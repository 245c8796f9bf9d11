package com.paypal.merchant.sdk.internal.domain;

import java.math.BigDecimal;

/**
 * An amount of money as the REST payment calls write it.
 */
public interface Amount {

    String getCurrency();

    BigDecimal getTotal();
}

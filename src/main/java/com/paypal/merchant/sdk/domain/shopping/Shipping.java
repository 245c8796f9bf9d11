package com.paypal.merchant.sdk.domain.shopping;

import com.paypal.merchant.sdk.domain.Address;

import java.math.BigDecimal;

/**
 * The shipping of an invoice: its cost, the tax rate on that cost and the address.
 */
public interface Shipping {

    BigDecimal getCost();

    void setCost(BigDecimal cost);

    TaxRate getTaxRate();

    void setTaxRate(TaxRate taxRate);

    void setTaxValue(BigDecimal taxRateValue);

    void setCosts(BigDecimal shippingMethodCost, BigDecimal taxValue, String taxName);

    Address getAddress();

    void setAddress(Address address);
}

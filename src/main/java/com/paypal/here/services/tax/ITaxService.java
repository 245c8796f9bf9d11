/*
 * Contract for a store of tax rates: setting rates in bulk, adding, updating and removing rates,
 * one default rate, tax-enabled and tax-included-in-price flags, a queue of ids of removed rates
 * with a clear call, and registration of ITaxChangeListener callbacks. Rates can be looked up by
 * name, and a numeric id can be checked against the default.
 */
package com.paypal.here.services.tax;

import com.paypal.here.domain.shopping.TaxRate;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

public interface ITaxService {

    void setTaxValues(List<TaxRate> taxRates);

    Set<TaxRate> getTaxValues();

    void setTaxEnabled(boolean isTaxEnabled);

    boolean isTaxEnabled();

    TaxRate addNewTaxRate(String taxName, BigDecimal taxAmount, boolean isDefault);

    void addNewTaxRate(TaxRate taxRate);

    void addNewTaxRates(List<TaxRate> updatedList);

    List<TaxRate> getAllTaxRates();

    TaxRate getDefaultTaxRate();

    TaxRate getTaxRateBy(String taxName);

    List<Long> getTaxIDsToDelete();

    void clearTaxIDsToDelete();

    boolean taxRateExists(String taxName);

    String getDefaultTaxName();

    void setTaxIncludedInPrice(boolean isTaxExclusive);

    boolean isTaxIncludedInPrice();

    TaxRate updateTaxRate(TaxRate outdatedTaxRate, String taxName,
                          BigDecimal newTaxAmount, boolean isTaxDefault);

    boolean removeTaxRate(TaxRate taxRate);

    void registerOnChangeListener(ITaxChangeListener listener);

    void removeOnChangeListener(ITaxChangeListener listener);

    boolean isDefault(long taxRateId);
}

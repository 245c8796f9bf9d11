/*
 * Callbacks a tax service uses to report changes: the enabled flag, the tax-included-in-price
 * flag, the whole rate list, one rate replaced by another, and one rate removed.
 */
package com.paypal.here.services.tax;

import com.paypal.here.domain.shopping.TaxRate;

import java.util.List;

public interface ITaxChangeListener {

    void onTaxEnabledStateChanged(boolean newValue);

    void onTaxIncludedInPriceStateChanged(boolean newValue);

    void onTaxRateListChanged(List<TaxRate> updatedTaxRates);

    void onTaxRateUpdated(TaxRate previousTaxRate, TaxRate newTaxRate);

    void onTaxRateRemoved(TaxRate removedTaxRate);
}

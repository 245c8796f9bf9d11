/*
 * Pairs a tax rate with an amount; both are set once in the constructor and read through getters,
 * and either may be null.
 */
package com.paypal.here.activities.charge;

import com.paypal.here.domain.shopping.TaxRate;

public class TaxAndAmount {
    TaxRate _taxRate;
    Double _amount;

    public TaxAndAmount(TaxRate taxRate, Double amount) {
        this._taxRate = taxRate;
        this._amount = amount;
    }

    public TaxRate getTaxRate() {
        return _taxRate;
    }

    public Double getAmount() {
        return _amount;
    }
}

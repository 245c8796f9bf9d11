/*
 * Pairs a tax amount with an item name; both are set once and may be null.
 */
package com.paypal.here.domain;

public class TaxInfo {
    private Double _taxAmount = null;
    private String _itemName = null;

    public TaxInfo (Double amount, String name) {
        _taxAmount = amount;
        _itemName = name;
    }

    public Double getAmount() {
        return _taxAmount;
    }

    public String getName() {
        return _itemName;
    }

}

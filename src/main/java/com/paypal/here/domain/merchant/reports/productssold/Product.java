/*
 * One row of the products-sold report: an item name, a quantity returned as stored, and a sales
 * amount that getSales divides by 100, so a stored 499 reads as 4.99.
 */
package com.paypal.here.domain.merchant.reports.productssold;

import java.math.BigDecimal;

/**
 * Info for best seller
 *
 */
public class Product {
    protected String _itemName;
    protected BigDecimal _quantity;
    protected BigDecimal _sales;
    private static final int HUNDRED = 100;

    public String getItemName() {
        return _itemName;
    }

    public void setItemName(String itemName) {
        this._itemName = itemName;
    }

    public BigDecimal getQuantity() {
        return _quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this._quantity = quantity;
    }

    public BigDecimal getSales() {
        // _sales has no setter here, and a null value throws NullPointerException.
        return _sales.divide(new BigDecimal(HUNDRED));
    }
}

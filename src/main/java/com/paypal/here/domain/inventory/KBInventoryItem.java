/*
 * Tracks one inventory entry: its id, its product, how many units were sold, and a counter that
 * hands out variation ids.
 */
package com.paypal.here.domain.inventory;

import com.paypal.here.domain.shopping.Product;
import com.paypal.here.util.invoice.InvoiceItemUtil;

public class KBInventoryItem implements MutableInventoryItem {
    private long _id;
    private Product _product;
    private int _numSold;
    private long _variationIDCounter = 0;


    /**
     * Use this constructor to keep an existing id; the other one draws a fresh id from
     * InvoiceItemUtil.
     */
    public KBInventoryItem(long id, Product product) {
        super();
        this._id = id;
        this._product = product;
        this._numSold = 0;
    }

    public KBInventoryItem(Product product) {
        super();
        this._id = InvoiceItemUtil.createNewInventoryId();
        this._product = product;
        this._numSold = 0;
    }

    @Override
    public long getId() {
        return _id;
    }

    public Product getProduct() {
        return _product;
    }

    @Override
    public void setProduct(Product product) {
        _product = product;
    }

    @Override
    public int getSoldCount() {
        return _numSold;
    }

    @Override
    public void addToSoldCount(int count) {
        // Adds without bounds checks, so a negative count lowers the total.
        this._numSold += count;
    }

    @Override
    public String toString() {
        // Needs a product; the label is the product's name.
        return this.getProduct().getName();
    }

    @Override
    public void setVariationIDCounter(final long variationID) {
        // Restores the counter so later ids continue after this value, e.g. setting 4 makes the
        // next id 5.
        _variationIDCounter = variationID;
    }

    public long getVariationIDCounter() {
        return _variationIDCounter;
    }

    @Override
    public long buildNewVariationID() {
        // Increments before returning, so a fresh item's first variation id is 1.
        _variationIDCounter++;

        return _variationIDCounter;
    }
}

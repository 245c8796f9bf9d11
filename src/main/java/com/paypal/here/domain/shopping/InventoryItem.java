package com.paypal.here.domain.shopping;

/**
 * Interface for inventory items to use, it mandates that they have a sold count
 */
public interface InventoryItem {

    public int getSoldCount();

    public Product getProduct();

    public long getId();

    /**
     * Builds a variation id from the counter stored on the inventory item
     * @return
     */
    public long buildNewVariationID();

    /**
     * Sets the counter used to generate new variation ID's
     * @param variationIDCounter
     */
    public void setVariationIDCounter(long variationIDCounter);

}

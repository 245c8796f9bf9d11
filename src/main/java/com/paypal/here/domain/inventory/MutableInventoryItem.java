/*
 * Adds to InventoryItem the two changes an item allows: swapping its product and adding to its
 * sold count.
 */
package com.paypal.here.domain.inventory;

import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.Product;

public interface MutableInventoryItem extends InventoryItem {
    void setProduct(Product item);
    void addToSoldCount(int count);
}

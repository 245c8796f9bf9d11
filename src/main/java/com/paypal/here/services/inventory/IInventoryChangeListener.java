/*
 * Callback that receives the full current list of inventory items after a change.
 */
package com.paypal.here.services.inventory;

import com.paypal.here.domain.shopping.InventoryItem;

import java.util.List;

public interface IInventoryChangeListener {
    void onInventoryChanged(List<InventoryItem> items);
}

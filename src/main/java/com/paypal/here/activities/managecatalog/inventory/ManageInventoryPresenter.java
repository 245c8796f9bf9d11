/*
 * Fills the inventory-item hooks of the generic catalog presenter. getListItems returns the
 * inventory service's items. deleteSelectedItems removes each item the view reports as selected
 * and then saves the merchant preferences a single time. Both hooks use services taken from the
 * DomainServices passed to the constructor.
 */
package com.paypal.here.activities.managecatalog.inventory;

import com.paypal.here.activities.managecatalog.GenericManageCatalog;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.activities.managecatalog.GenericManageCatalogPresenter;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

import java.util.List;

public class ManageInventoryPresenter extends GenericManageCatalogPresenter<InventoryItem> {

    private final IInventoryService _inventoryService;
    private final IMerchantService _merchantService;

    protected ManageInventoryPresenter(final GenericManageCatalogModel<InventoryItem> model,
                                       final GenericManageCatalog.View<InventoryItem> view,
                                       final GenericManageCatalog.Controller<InventoryItem> controller,
                                       final DomainServices services) {
        super(model, view, controller, services);
        // Both services are read once from DomainServices and kept as final fields.
        _inventoryService = services.inventoryService;
        _merchantService = services.merchantService;
    }

    @Override
    protected void deleteSelectedItems() {
        final List<InventoryItem> selectedElements = _view.getSelectedElements();
        // With no selection, neither the removals nor the preferences save happen.
        if (!selectedElements.isEmpty()) {
            for(final InventoryItem item : selectedElements) {
                _inventoryService.removeItemFromInventory(item);
            }
            // The save runs once after all removals; two selected items give two removals and one
            // save.
            _merchantService.storeMerchantPreferences();
        }
    }

    @Override
    protected List<InventoryItem> getListItems() {
        return _inventoryService.getInventoryItems();
    }
}

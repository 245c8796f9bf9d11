/*
 * Fills the category-specific hooks of the generic catalog presenter, and both hooks go through
 * the inventory service. getListItems returns the service's categories. deleteSelectedItems takes
 * the view's current selection, removes each selected category from the inventory, and then saves
 * the merchant preferences once.
 */
package com.paypal.here.activities.managecatalog.category;

import com.paypal.here.activities.managecatalog.GenericManageCatalog;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.activities.managecatalog.GenericManageCatalogPresenter;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

import java.util.List;

public class ManageCategoryPresenter extends GenericManageCatalogPresenter<ProductCategory> {
    
    private final IInventoryService _inventoryService;
    private final IMerchantService _merchantService;

    protected ManageCategoryPresenter(final GenericManageCatalogModel<ProductCategory> model,
                                      final GenericManageCatalog.View<ProductCategory> view,
                                      final GenericManageCatalog.Controller<ProductCategory> controller,
                                      final DomainServices services) {
        super(model, view, controller, services);
        // Both services are taken once from the DomainServices passed in and kept for the
        // presenter's lifetime.
        _inventoryService = services.inventoryService;
        _merchantService = services.merchantService;
    }

    @Override
    protected void deleteSelectedItems() {
        final List<ProductCategory> selectedElements = _view.getSelectedElements();
        // An empty selection skips both the removals and the preferences save, so nothing is
        // stored when nothing changed.
        if (!selectedElements.isEmpty()) {
            for(final ProductCategory category : selectedElements) {
                _inventoryService.removeCategoryFromInventory(category);
            }

            // The save runs once after the loop rather than once per category; three selected
            // categories give three removals and one save.
            _merchantService.storeMerchantPreferences();
        }
    }

    @Override
    protected List<ProductCategory> getListItems() {
        return _inventoryService.getCategories();
    }
}

/*
 * Specializes the generic catalog presenter for product option sets: the list comes from the
 * inventory service, and deleting removes each set that the view reports as selected. Both
 * services are taken from the DomainServices instance passed in, which is also handed to the
 * superclass.
 */
package com.paypal.here.activities.managecatalog.options;

import com.paypal.here.activities.managecatalog.GenericManageCatalog;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.activities.managecatalog.GenericManageCatalogPresenter;
import com.paypal.here.domain.shopping.ProductOptionSet;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

import java.util.List;

public class ManageOptionsPresenter extends GenericManageCatalogPresenter<ProductOptionSet>
{
    private IInventoryService _inventoryService;
    private IMerchantService _merchantService;

    public ManageOptionsPresenter(GenericManageCatalogModel<ProductOptionSet> model, GenericManageCatalog.View<ProductOptionSet> view, GenericManageCatalog.Controller<ProductOptionSet> controller, DomainServices domainServices)
    {
        super(model, view, controller, domainServices);
        _inventoryService = domainServices.inventoryService;
        _merchantService = domainServices.merchantService;
    }

    @Override
    protected List<ProductOptionSet> getListItems()
    {
        return _inventoryService.getOptions();
    }

    @Override
    protected void deleteSelectedItems()
    {
        List<ProductOptionSet> itemsToDelete = _view.getSelectedElements();
        // With nothing selected, neither the inventory nor the merchant preferences are touched.
        if (!itemsToDelete.isEmpty())
        {
            for (ProductOptionSet item : itemsToDelete)
            {
                _inventoryService.removeOptionFromInventory(item);
            }

            // Preferences are stored once after the whole batch; for example three selected sets
            // mean three removals and a single store.
            _merchantService.storeMerchantPreferences();
        }
    }
}

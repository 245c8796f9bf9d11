/*
 * Supplies the inventory-item parts of the generic catalog list view. It provides the empty-list
 * hint title and body and the add-tip label from the parent's resources. It also builds the list
 * adapter, which, unlike the category adapter, is given the image-downloading service and the
 * inventory service.
 */
package com.paypal.here.activities.managecatalog.inventory;

import android.support.v7.app.ActionBarActivity;

import com.paypal.here.R;
import com.paypal.here.activities.managecatalog.GenericManageCatalogView;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.ImageDownloadingService;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.ui.adapter.InventoryItemListAdapter;

public class ManageInventoryView extends GenericManageCatalogView<InventoryItem> {

    /**
     * Kept only so buildNewListAdapter can hand it to the adapter.
     */
    private ImageDownloadingService _imageDownloadingService;
    private IInventoryService _inventoryService;

    public ManageInventoryView(final ActionBarActivity parent, ImageDownloadingService imageDownloadingService, DomainServices domainServices) {
        super(parent);
        _imageDownloadingService = imageDownloadingService;
        // Only the inventory service is taken from DomainServices; the other services are not
        // kept.
        _inventoryService = domainServices.inventoryService;
    }

    @Override
    protected String getEmptyListHintTitle() {
        return _parent.getString(R.string.order_entry_no_item_title);
    }

    @Override
    protected String getEmptyListHintBody() {
        return _parent.getString(R.string.order_entry_no_item_hint);
    }

    @Override
    protected String getAddTipText() {
        return _parent.getString(R.string.add_new_item_label);
    }

    @Override
    protected InventoryItemListAdapter buildNewListAdapter() {
        // The adapter gets the current locale and list elements from the model and the item row
        // layout; unlike the category adapter, it receives no items value but gets both services
        // instead.
        return new InventoryItemListAdapter(_parent, _imageDownloadingService, _inventoryService, _model.locale.value(), _model.listElements.value(), R.layout.manage_product_list_item);
    }
}

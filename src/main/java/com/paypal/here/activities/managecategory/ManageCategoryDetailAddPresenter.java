/*
 * Presenter for creating a new category. It hides the delete button, then on save builds a
 * category from the typed name, adds it to the inventory, links the selected items to it and
 * reports success to the controller. An empty name or a failed add shows an error and keeps the
 * screen open.
 */
package com.paypal.here.activities.managecategory;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

public class ManageCategoryDetailAddPresenter extends AbstractManageCategoryDetailPresenter
{
    /**
     * Taken from the ismanageitemadd intent extra; when true, saving skips storing merchant
     * preferences.
     */
    private final boolean _isAddItem;

    protected ManageCategoryDetailAddPresenter(ManageCategoryDetailModel model,
                                               ManageCategoryDetail.View view,
                                               ManageCategoryDetail.Controller controller,
                                               IInventoryService inventoryService,
                                               IMerchantService merchantService,
                                               long inventoryItemID,
                                               boolean isAddItem)
    {
        super(model, view, controller, inventoryService, merchantService, inventoryItemID);
        _isAddItem = isAddItem;
    }

    @Override
    public void onViewInitialized()
    {
        super.onViewInitialized();
        // A category that does not exist yet cannot be deleted, so the delete button is hidden;
        // onDeleteCategoryPressed is left empty for the same reason.
        _view.hideDeleteButton();
    }

    /**
     * Simple save for adding a category
     * if name is valid and category addition is
     * successful, finish up the activity,
     * else, show the matching error.
     */
    @Override
    protected void save()
    {
        ProductCategory category = new ProductCategory();
        category.setName(_view.getCategoryName());
        // The name is read again for the check; an empty name highlights the field, shows the
        // missing-name message and adds nothing.
        if(StringUtils.isEmpty(_view.getCategoryName()))
        {
            _view.highlightInvalidField();
            _view.showMissingName();
        }
        else if(_inventoryService.addCategoryToInventory(category))
        {
            // Runs only after the add returned true, and links the whole current selection, which
            // may be empty.
            _inventoryService.linkExactListOfItemsToCategory(category,_model.selectedItemList.value());
            if(!_isAddItem)
            {
                _merchantService.storeMerchantPreferences();
            }
            _controller.handleCategorySuccess();
        }
        else
        {
            // Reached when addCategoryToInventory returns false, shown to the user as a duplicate
            // category.
            _view.showDuplicateCategoryExists();
        }
    }

    @Override
    protected void onDeleteCategoryPressed() {}
}

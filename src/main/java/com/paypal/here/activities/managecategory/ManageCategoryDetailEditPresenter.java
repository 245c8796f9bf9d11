package com.paypal.here.activities.managecategory;

import com.paypal.android.base.util.StringUtils;
import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

/**
 * Presenter for an existing category that was passed in through the intent.
 */
public class ManageCategoryDetailEditPresenter extends AbstractManageCategoryDetailPresenter
{
    private ProductCategory _category;
    protected ManageCategoryDetailEditPresenter(ManageCategoryDetailModel model,
                                      ManageCategoryDetail.View view,
                                      ManageCategoryDetail.Controller controller,
                                      IInventoryService inventoryService,
                                      IMerchantService merchantService,
                                      ProductCategory category,
                                      long associatedItemID)
    {
        super(model, view, controller, inventoryService, merchantService, associatedItemID);
        _category = category;
    }

    @Override
    public void initComponents()
    {
        super.initComponents();
        // mainCategory is set only in edit mode, after the shared init.
        _model.mainCategory.set(_category);
    }

    @Override
    protected void onDeleteCategoryPressed()
    {

        // Removes the category and stores it, then finishes with RESULT_OK through
        // handleCategorySuccess.
        _inventoryService.removeCategoryFromInventory(_category);
        _merchantService.storeMerchantPreferences();
        _controller.handleCategorySuccess();
    }

    /**
     * If editing category, check if its a new name or the same,
     * if the same, relink the selected items and end the activity.
     * If its a different name, attempt to remove and add new category
     * and update model lists using new category name
     */
    @Override
    protected void save()
    {
        ProductCategory category = new ProductCategory();
        category.setName(_view.getCategoryName());
        if(StringUtils.isEmpty(_view.getCategoryName())) //check if name is valid
        {
            _view.showMissingName();
        }
        else if(_model.mainCategory.value().equals(category)) //check if the same
        {
            // The category equals the current one, so only its item links are replaced and stored.
            _inventoryService.linkExactListOfItemsToCategory(_model.mainCategory.value(), _model.selectedItemList.value());
            _merchantService.storeMerchantPreferences();
            _controller.handleCategorySuccess();
        }
        else if(_inventoryService.addCategoryToInventory(category)) //check if unique category
        {
            // This is reached only after the new name was accepted, so the old category is removed
            // only once its replacement exists. The items are then linked to the new one.
            _inventoryService.removeCategoryFromInventory(_model.mainCategory.value());
            _inventoryService.linkExactListOfItemsToCategory(category, _model.selectedItemList.value());
            _merchantService.storeMerchantPreferences();
            _controller.handleCategorySuccess();
        }
        else
            _view.showDuplicateCategoryExists();
    }
}

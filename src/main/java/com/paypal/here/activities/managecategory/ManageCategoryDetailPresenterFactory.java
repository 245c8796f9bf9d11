/*
 * Chooses between the add and edit category presenters based on the launching intent. A
 * ProductCategory bundle extra means edit, and no bundle means add. The associated item id and the
 * add-item flag are read from the intent either way.
 */
package com.paypal.here.activities.managecategory;

import android.content.Intent;
import android.os.Bundle;

import com.paypal.here.domain.shopping.ProductCategory;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

public class ManageCategoryDetailPresenterFactory
{
    public static ManageCategoryDetail.Presenter createManageCategoryDetailPresenter(ManageCategoryDetailModel model,
                                                                              ManageCategoryDetail.View view,
                                                                              ManageCategoryDetail.Controller controller,
                                                                              IInventoryService inventoryService,
                                                                              IMerchantService merchantService,
                                                                              Intent intentExtra)
    {
        AbstractManageCategoryDetailPresenter presenter;
        // The bundle is stored under ProductCategory's class name; its presence alone selects edit
        // mode.
        Bundle extras = intentExtra.getBundleExtra(ProductCategory.class.getName());
        // The value -1 stands for no associated item when the extra is absent.
        long associatedItemID = intentExtra.getLongExtra("inventoryitemid", -1);
        // The add-item flag reaches only the add presenter; the edit presenter never receives it.
        boolean isAddItem = intentExtra.getBooleanExtra("ismanageitemadd", false);

        if (extras == null)
        {
            presenter = new ManageCategoryDetailAddPresenter(
                    model,
                    view,
                    controller,
    						inventoryService,
                    merchantService,
									   associatedItemID,
    								isAddItem);
        }
        else
        {
            // The category being edited is rebuilt from the bundle's contents and later compared
            // with the typed name on save.
            ProductCategory category = new ProductCategory.Builder(extras).create();
            presenter = new ManageCategoryDetailEditPresenter(
                    model,
                    view,
                    controller,
    										inventoryService,
                    merchantService,
    										category,
    										associatedItemID);
        }
        return presenter;
    }

}

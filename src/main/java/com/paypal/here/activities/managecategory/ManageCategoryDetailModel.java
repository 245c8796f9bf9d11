/*
 * Holds the bindable state of the category detail screen as named properties: the category being
 * edited, all inventory items, the selected items, an unsaved-changes flag and the item id the
 * screen was opened for. Presenters read and set these properties, and each one carries @NotEmpty.
 */
package com.paypal.here.activities.managecategory;

import com.paypal.android.base.commons.patterns.mvc.model.BindingModel;
import com.paypal.android.base.commons.patterns.mvc.model.Property;
import com.paypal.android.base.commons.patterns.mvc.model.validation.NotEmpty;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.domain.shopping.ProductCategory;

import java.util.List;

public class ManageCategoryDetailModel extends BindingModel
{
    @NotEmpty
    public final Property<ProductCategory> mainCategory = new Property<ProductCategory>("MAIN_CATEGORY", this);

    @NotEmpty
    public final Property<List<InventoryItem>> itemList = new Property<List<InventoryItem>>("ITEM_LIST", this);

    @NotEmpty
    public final Property<List<InventoryItem>> selectedItemList = new Property<List<InventoryItem>>("SELECTED_ITEM_LIST", this);

    @NotEmpty
    public final Property<Boolean> hasUnsavedChanges = new Property<Boolean>("UNSAVED_CHANGES", this);

    @NotEmpty
    public final Property<Long> associatedItemID = new Property<Long>("ASSOCIATED_ITEM_ID", this);


    public ManageCategoryDetailModel()
    {
        super(false);
        // Java runs the field initializers right after super(false), so all five properties
        // already exist when this call sets up validation.
        tryInitValidation();
    }
}

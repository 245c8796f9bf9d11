/*
 * Shared presenter logic for the category detail screen, used by the add and edit variants. It
 * seeds the model with all inventory items, an empty selection, a cleared unsaved flag and the
 * associated item id, then routes view events to save, delete, ignore or selection changes.
 * Selection changes look the item up by id, edit the selected list and mark unsaved changes. The
 * back key checks that flag and shows a save prompt instead of leaving. Subclasses supply save and
 * the delete action.
 */
package com.paypal.here.activities.managecategory;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.model.ModelChangeEvent;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.AbstractPresenter;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.shopping.InventoryItem;
import com.paypal.here.services.inventory.IInventoryService;
import com.paypal.here.services.merchant.IMerchantService;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractManageCategoryDetailPresenter extends AbstractPresenter<ManageCategoryDetail.View, ManageCategoryDetailModel, ManageCategoryDetail.Controller>
        implements ManageCategoryDetail.Presenter
{

    protected final IInventoryService _inventoryService;
    protected final IMerchantService _merchantService;
    /**
     * The item id the screen was opened for; the factory passes -1 when the intent carries none.
     */
    private final long _inventoryID;

    protected AbstractManageCategoryDetailPresenter(ManageCategoryDetailModel model,
                                                    ManageCategoryDetail.View view,
                                                    ManageCategoryDetail.Controller controller,
                                                    IInventoryService inventoryService,
                                                    IMerchantService merchantService,
                                                    long inventoryItemID)
    {
        super(model, view, controller);
        _inventoryService = inventoryService;
        _merchantService = merchantService;
        _inventoryID = inventoryItemID;
    }

    @Override
    public void initComponents()
    {
        _model.itemList.set(_inventoryService.getInventoryItems());
        // The selection starts empty on every init, even in edit mode; only user add and remove
        // events fill it.
        _model.selectedItemList.set(new ArrayList<InventoryItem>());
        _model.hasUnsavedChanges.set(false);
        _model.associatedItemID.set(this._inventoryID);
    }

    /**
     * Empty: model changes need no presenter reaction here.
     */
    @Override
    public void modelChanged(ModelChangeEvent modelChangeEvent) {

    }

    @Override
    public boolean onBackPressed()
    {
        boolean okToLeave;
        // Returns false while changes are unsaved, so the caller stays on the screen and the
        // prompt decides; the prompt's ignore action ends up in _controller.ignoreChanges.
        if (_model.hasUnsavedChanges.value())
        {
            _view.showSavePrompt();
            okToLeave = false;
        }
        else
            okToLeave = true;

        return okToLeave;
    }

    abstract void save();

    abstract void onDeleteCategoryPressed();

    @Override
    public void processViewEvent(ViewEvent event)
    {
        // The superclass sees every event first; the branches below then act only on this screen's
        // own actions.
        super.processViewEvent(event);

        EventType eventType = event.type;

        if (eventType == ManageCategoryDetail.View.ManageCategoryDetailActions.DELETE_PRESSED)
            onDeleteCategoryPressed();
        else if (eventType == ManageCategoryDetail.View.ManageCategoryDetailActions.SAVE_PRESSED)
            save();
        else if(eventType == ManageCategoryDetail.View.ManageCategoryDetailActions.ITEM_ADD_PRESSED &&
					event.value != null)
            addItemToSelection((Long) event.value);
        else if(eventType == ManageCategoryDetail.View.ManageCategoryDetailActions.ITEM_REMOVE_PRESSED &&
					event.value != null)
            removeItemFromSelection((Long) event.value);
        else if(eventType == ManageCategoryDetail.View.ManageCategoryDetailActions.IGNORE_PRESSED)
            _controller.ignoreChanges();
    }

    // -------------------------------------------------------------------
    // PRIVATE METHODS  -----------------------------------
    // -------------------------------------------------------------------
    private void addItemToSelection(Long inventoryID)
    {
        MutableInventoryItem clickedItem =
						_inventoryService.getInventoryItem(inventoryID);

        List<InventoryItem> selectedItems = _model.selectedItemList.value();
        // There is no duplicate check, so adding the same id twice puts the item in the list
        // twice. The list is changed in place and then set again so the property reports a change.
        selectedItems.add(clickedItem);
        _model.selectedItemList.set(selectedItems);
        _model.hasUnsavedChanges.set(true);
    }

    private void removeItemFromSelection(Long inventoryID)
    {
        MutableInventoryItem clickedItem =
							_inventoryService.getInventoryItem(inventoryID);

        List<InventoryItem> selectedItems = _model.selectedItemList.value();
        // List.remove drops the first element equal to the looked-up item; if none is equal, the
        // list stays the same but the unsaved flag is still set.
        selectedItems.remove(clickedItem);
        _model.selectedItemList.set(selectedItems);
        _model.hasUnsavedChanges.set(true);
    }
}

/*
 * Presenter used when ManageItemPresenterFactory finds an inventory id in the intent.
 * initComponents copies the stored item into the model and keeps a snapshot of its product, which
 * handleIgnoreChanges uses to revert. onDoneEvent writes a product built from the model back to
 * the inventory and uploads a changed image before telling the controller to finish. A delete
 * request first checks the active invoice, and if the item is in the cart it asks for
 * confirmation; processViewEvent routes the confirm and cancel events.
 */
package com.paypal.here.activities.manageitem;

import android.app.Activity;
import android.graphics.Bitmap;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.R;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.domain.shopping.Product;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.invoicing.PaymentService;
import com.paypal.here.services.merchant.MerchantServiceImpl;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.util.Toaster;

import java.lang.ref.WeakReference;

/**
 * Presenter for editing an existing inventory item: loads the item into the model, saves the
 * changes and handles deleting the item.
 * 
 */
public class ManageItemEditPresenter extends AbstractManageItemPresenter {

    private PaymentService _paymentService;

    private long _inventoryID;

    private Product _product;

    protected ManageItemEditPresenter(ManageItemModel model, ManageItem.View view,
            ManageItem.Controller controller, DomainServices services,
            ApplicationServices applicationServices, long inventoryID) {
        super(model, view, controller, services, applicationServices);
        _paymentService = services.paymentService;

        _inventoryID = inventoryID;
        // The id is kept in two places: onDoneEvent reads the model copy, while the delete paths
        // and the revert use the field.
        _model.inventoryID.set(inventoryID);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        MutableInventoryItem item = _inventoryService.getInventoryItem(_inventoryID);
        _product = item.getProduct();
        try {
            // A clone keeps the snapshot apart from _product; if cloning throws, the error is
            // logged and the same product instance is stored instead.
            _model.originalProduct.set(item.getProduct().clone());
        } catch (Exception e) {
            Logging.e(Logging.LOG_PREFIX, e.getMessage());
            _model.originalProduct.set(item.getProduct());
        }

        _model.itemName.set(_product.getName());
        _model.itemPrice.set(_product.getPrice());
        _model.barcode.set(_product.getBarcode());
        _model.imageURL.set(_product.getPictureUrl());
        _model.taxRate.set(_product.getTax());
        _model.hasImageChanged.set(false);
        _model.hasUnsavedChanges.set(false);
        _model.isAddItem.set(false);

        // Example: a product whose price type is VARIABLE and whose quantity type is FRACTIONAL
        // shows as VariablePrice, because the price check runs first.
        Product.PriceType pt = _product.getPriceType();
        Product.QuantityType qt = _product.getQuantityType();

        // NOTE: The order of these tests is important! It dictates
        // precedence of display of item types if there are multiple flags
        // set.
        if (Product.PriceType.VARIABLE.equals(pt)) {
            _model.itemType.set(ManageItem.ItemType.VariablePrice);
        } else if (Product.QuantityType.FRACTIONAL.equals(qt)) {
            _model.itemType.set(ManageItem.ItemType.FractionalQuantity);
        } else {
            _model.itemType.set(ManageItem.ItemType.FixedPrice);
        }

        addDefaultVariationToItem();
    }

    @Override
    protected void onDoneEvent() {
        Product modifiedProduct = generateProductFromModel();

        // if the current product's image is not null, and has not been
        // changed, keep it
        if (_product.getPictureUrl() != null && !_model.hasImageChanged.value()) {
            modifiedProduct.setPictureUrl(_product.getPictureUrl());
        }

        long inventoryItemId = _model.inventoryID.value();
        // Updates the item in place under the model's id; a false result leaves the screen open
        // with a failure toast.
        boolean successfulUpdate = _inventoryService.updateItemInInventory(inventoryItemId,
                modifiedProduct);
        if (successfulUpdate) {
            WeakReference<Bitmap> itemImage = _view.getItemImage();
            // Preferences are stored as soon as the inventory update succeeds, before any image
            // upload, so a failed upload does not undo the saved item.
            _merchantService.storeMerchantPreferences();

            // if the image has been changed, try to upload it
            if (_model.hasImageChanged.value() && itemImage != null && itemImage.get() != null) {
                _view.showSavingChanges();
                _merchantService.doSaveInventoryImage(inventoryItemId, itemImage.get(),
                        new MerchantServiceImpl.InventoryImageUploadListener() {

                            @Override
                            public void onSuccess() {
                                // on success, close the view
                                _view.dismiss();
                                _controller.handleManageItemSuccess();
                            }

                            @Override
                            public void onError() {
                                // on error, display the failed to save alert
                                _view.dismiss();
                                // After an upload error the saving indicator is dismissed and a
                                // toast appears, but the screen stays open, although the item data
                                // is already saved.
                                Activity activeScreen = _appStatusService.getActiveScreen();
                                Toaster.shortToast(
                                        activeScreen.getResources().getString(
                                                R.string.ItemSave_FailAlert), activeScreen);
                            }
                        });
            } else {
                // success, the image has not changed, close the screen
                _controller.handleManageItemSuccess();
            }
        } else {
            // The toast uses whichever activity the app-status service reports as active, not the
            // controller itself.
            Activity activeScreen = _appStatusService.getActiveScreen();
            Toaster.shortToast(
                    activeScreen.getResources().getString(R.string.ItemSave_FailAlert),
                    activeScreen);
        }
    }

    @Override
    protected void handleIgnoreChanges() {
        // Puts back the product captured in initComponents under this item's id.
        _inventoryService.revertItemProduct(_inventoryID, _model.originalProduct.value());
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        // Edit mode enables the delete button, which is the start of the DELETE_PRESSED flow
        // handled below.
        _view.enableDeleteButton(true);
        _view.setTitle(R.string.EditItemScreen_Title);

        _view.updateItemTypeSpinner();
        _view.updateBarcode(_model.barcode.value());
        _view.setItemDescription(_model.itemName.value());
        _view.setupItemDescriptionImeOption();
        _view.renderItemImage();
        _initialized = true;

    }

    @Override
    @SuppressWarnings("incomplete-switch")
    public void processViewEvent(ViewEvent event) {
        // The base class handles shared events first; this override adds only the three
        // delete-related actions.
        super.processViewEvent(event);
        EventType actionType = event.type;
        if (actionType == ManageItem.View.ManageItemActions.DELETE_PRESSED) {
            deleteItem();
        } else if (actionType == ManageItem.View.ManageItemActions.CONFIRM_DELETE_OF_ITEM_IN_CART) {
            _view.dismiss();
            deleteItemConfirmed();
        } else if (actionType == ManageItem.View.ManageItemActions.CANCEL_DELETE_OF_ITEM_IN_CART) {
            _view.dismiss();
        }
    }

    private void deleteItem() {
        String inventoryIdString = String.valueOf(_inventoryID);
        // The active invoice is searched by the id's string form; for example, id 42 is looked up
        // as "42".
        if (_paymentService.getActiveInvoice().getItem(inventoryIdString).hasValue()) {
            _view.showItemInCartPrompt();
        } else {
            deleteItemConfirmed();
        }
    }

    private void deleteItemConfirmed() {
        MutableInventoryItem itemFromInventory = _inventoryService.getInventoryItem(_inventoryID);
        if (_inventoryService.removeItemFromInventory(itemFromInventory)) {
            _merchantService.storeMerchantPreferences();
        } else {
            _view.showDeleteFailed();
        }

        // This runs whether or not removal succeeded, so the screen finishes with RESULT_OK even
        // right after showDeleteFailed.
        _controller.handleManageItemSuccess();
    }

    @Override
    void reportBarcodeFound() {
        // The edit presenter reports barcode results under the EditItem links.
        _trackingServiceDispatcher.logLink(Links.EditItemBarcodeFound);
    }

    @Override
    void reportBarcodeNotFound() {
        _trackingServiceDispatcher.logLink(Links.EditItemBarcodeUnFound);
    }
}

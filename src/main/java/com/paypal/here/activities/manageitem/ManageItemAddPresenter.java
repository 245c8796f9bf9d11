/*
 * Drives the add-item screen by creating an empty temporary inventory item at construction and
 * editing it through the shared presenter logic. initComponents resets the form to an empty
 * fixed-price item with a default variation. onViewInitialized sets _initialized last, so only
 * later edits mark the form dirty. On done, the temporary item is overwritten with the form, an
 * optional image is uploaded, and success is signalled through the controller; ignoring changes
 * removes the temporary item.
 */
package com.paypal.here.activities.manageitem;

import android.app.Activity;
import android.graphics.Bitmap;

import com.paypal.here.R;
import com.paypal.here.domain.inventory.MutableInventoryItem;
import com.paypal.here.services.ApplicationServices;
import com.paypal.here.services.DomainServices;
import com.paypal.here.services.merchant.MerchantServiceImpl;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.util.Toaster;

import java.lang.ref.WeakReference;

/**
 * Presenter for the AddItem activity
 */
public class ManageItemAddPresenter extends AbstractManageItemPresenter {
    /**
     * Used only to seed model.inventoryID; later code reads the ID from the model.
     */
    private long _inventoryItemID;

    protected ManageItemAddPresenter(final ManageItemModel model, final ManageItem.View view,
                                     final ManageItem.Controller controller,
                                     final DomainServices domainServices,
                                     final ApplicationServices applicationServices) {
        super(model, view, controller, domainServices, applicationServices);
        // The item exists in inventory from construction on, so leaving without saving has to
        // remove it through handleIgnoreChanges.
        this._inventoryItemID = domainServices.inventoryService.buildEmptyInventoryItem();
        this._model.inventoryID.set(this._inventoryItemID);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        // These writes come after super.initComponents and override what it loaded;
        // hasUnsavedChanges is cleared here and again in onViewInitialized.
        this._model.itemName.set("");
        this._model.hasUnsavedChanges.set(false);
        this._model.isAddItem.set(true);
        this._model.itemType.set(ManageItem.ItemType.FixedPrice);
        // Runs after the type is set, so the default variation is built from an empty FixedPrice
        // form.
        this.addDefaultVariationToItem();
    }

    @Override
    public void onViewInitialized() {
        super.onViewInitialized();

        this._view.enableDeleteButton(false);
        this._view.updateItemTypeSpinner();
        this._view.setupItemDescriptionImeOption();
        // Set last, so the view setup above does not mark the form dirty.
        this._initialized = true;
    }

    @Override
    protected void onDoneEvent() {
        Long newItemInventoryID = this._model.inventoryID.value();
        // update temporary item that was created using new inventory ID
        this._inventoryService.updateItemInInventory(newItemInventoryID, this.generateProductFromModel());
        // IDs of -1 or below skip saving preferences and the image and show the save-failure
        // toast, although the item update above has already run.
        if (newItemInventoryID > -1) {
            this._merchantService.storeMerchantPreferences();

            // if no image was selected, simply dismiss and return
            final WeakReference<Bitmap> image = this._view.getItemImage();
            // Without a live bitmap the add succeeds immediately; with one, success waits for the
            // upload callback.
            if ((image != null) && (image.get() != null)) {
                this._view.showSavingChanges();
                // image was attached, so attempt to save it
                this._merchantService.doSaveInventoryImage(newItemInventoryID, image.get(),
                        new MerchantServiceImpl.InventoryImageUploadListener() {
                            @Override
                            public void onSuccess() {
                                _view.dismiss();
                                _controller.handleManageItemSuccess();
                            }

                            @Override
                            public void onError() {
                                // On upload failure the progress is dismissed and a toast is
                                // shown, but handleManageItemSuccess is not called, so the screen
                                // stays open.
                                _view.dismiss();
                                final Activity activity = _appStatusService.getActiveScreen();
                                Toaster.shortToast(activity.getResources().getString(R.string.ItemSave_FailAlert),
                                        activity);
                            }
                        });

            } else {
                this._controller.handleManageItemSuccess();
            }
        } else {
            final Activity activity = this._appStatusService.getActiveScreen();
            Toaster.shortToast(activity.getResources().getString(R.string.ItemSave_FailAlert), activity);
        }
    }

    private void removeTemporaryItem() {
        final MutableInventoryItem temporaryItem =
                this._inventoryService.getInventoryItem(this._model.inventoryID.value());
        this._inventoryService.removeItemFromInventory(temporaryItem);
    }

    @Override
    protected void handleIgnoreChanges() {
        // Discarding an add deletes the temporary item created in the constructor.
        this.removeTemporaryItem();
    }

    @Override
    void reportBarcodeFound() {
        // Logs the add-screen tracking links for barcode lookups that were found and not found.
        _trackingServiceDispatcher.logLink(Links.AddItemBarcodeFound);
    }

    @Override
    void reportBarcodeNotFound() {
        _trackingServiceDispatcher.logLink(Links.AddItemBarcodeUnFound);
    }

}

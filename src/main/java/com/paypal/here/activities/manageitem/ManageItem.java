package com.paypal.here.activities.manageitem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.R;

import java.lang.ref.WeakReference;

/**
 * Contract between the manage-item presenter, its view and its navigation controller.
 */
public interface ManageItem {

    /**
     * Each type carries a string resource id for its display label.
     */
    enum ItemType {
        FixedPrice(R.string.inventory_item_fixed_price),
        VariablePrice(R.string.inventory_item_variable_price),
        FractionalQuantity(R.string.inventory_item_fractional_qunatity);

        private final int _typeDesc;

        /**
         * description is a string resource id.
         */
        private ItemType(int description) {
            this._typeDesc = description;
        }

        public int getTypeDesc() {
            return this._typeDesc;
        }
    }

    /**
     * Interactions of the user across various screens
     */
    interface Presenter extends IPresenter<ManageItem.View> {

        /**
         * Handler called by activity when value scanned from barcode scanner
         * @param barcode - the scanned barcode
         */
        void handleBarCodeScanned(String barcode);

        /**
         * Handler to move the focus to the item name
         */
        void setFocusOnItemName();

        /**
         * Handler to attach image to an item
         */
        void setItemImage(WeakReference<Bitmap> bitmapItemImage);

        /**
         * Handler to attach an image from a local file to the current item
         * @param absolutePath - the full path to the image file
         */
        void setItemImageFromPath(String absolutePath);

        /**
         * Adds the tax rate carried by the intent to the tax list and selects it
         */
        void handleTaxRateChanges(final Intent intent);

        /**
         * Called when a variation, option or category editor returns. The presenter reloads item
         * data those editors may have changed.
         */
        void onReturnFromVariationsOptionsCategories();
    }

    /**
     * View APIs
     */
    interface View extends IView {

        /**
         * Show delete Failed dialog
         */
        void showDeleteFailed();

        /**
         * Show 'Item in Cart! prompt
         */
        void showItemInCartPrompt();

        /**
         * Show 'Save Changes?' prompt
         */
        void showSavePrompt();

        /**
         * Show invalid description
         */
        void showItemDescriptionInvalid();

        /**
         * Show invalid price message
         */
        void showItemPriceInvalid();

        /**
         * Show save changes progress
         */
        void showSavingChanges();

        /**
         * Update barcode field
         */
        void updateBarcode(String barcode);

        /**
         * Show barcode help dialog
         */
        void showBarcodeHelp();

        /**
         * Return item description string
         */
        String getItemDescription();

        /**
         * Return item image view
         */
        ImageView getItemImageView();

        /**
         * Set item description
         */
        void setItemDescription(String description);

        /**
         * Set the total number of variations on the button
         */
        void setVariationCount();

        /**
         * Set the total number of options on the button
         */
        void setOptionCount();

        /**
         * Set the total number of categories on the button
         */
        void setCategoryCount();

        void setItemImage(WeakReference<Bitmap> bitmapItemImage);

        void setItemImageFromBmp(Bitmap bitmap);

        /**
         * Return a WeakReference to a Bitmap containing the image selected for the item
         */
        WeakReference<Bitmap> getItemImage();

        /**
         * Hide barcode UI
         */
        void hideBarcode();

        void setFocusOnItemName();

        int getPictureHeight();

        int getPictureWidth();

        void enableDeleteButton(boolean flag);

        void setupItemDescriptionImeOption();

        /**
         * Sets the tax rate list in the view from the tax model
         */
        public void setTaxList();

        /**
         * Updates the tax rate spinner's current selected
         * shown in the current UI
         */
        public void updateTaxSpinner();

        /**
         * Sets the title
         */
        public void setTitle(final int resourceId);

        public void updateItemTypeSpinner();

        /**
         * itemHasRange is true when the item has more than one variation, in which case
         * priceString holds a range rather than a single amount.
         */
        public void updatePriceField(final String priceString, final boolean itemHasRange);

        /**
         * positive is true only for a price strictly greater than zero.
         */
        public void updatePriceTextColor(boolean positive);

        /**
         * enabled reflects whether item categories are turned on in the merchant context.
         */
        void toggleItemCategories(boolean enabled);

        /**
         * Closes the currently shown dialog. This is used both for the save prompt and for the
         * saving-progress indicator.
         */
        public void dismiss();

        /**
         * Globalized actions resulting from user interacting with menu items
         */
        enum ManageItemActions implements EventType {
            ITEM_IMAGE_PRESSED,
            DELETE_PRESSED, DONE, SAVE_CHANGES, IGNORE_CHANGES,
            CONFIRM_DELETE_OF_ITEM_IN_CART, CANCEL_DELETE_OF_ITEM_IN_CART

        }

        /**
         * Loads the image named by the model's imageURL into the item image view.
         */
        public void renderItemImage();

    }

    /**
     * Controller APIs
     */
    interface Controller extends NavigationController {

        /**
         * Launch the barcode scanner
         */
        void launchBarcodeScan();

        /**
         * go to manage variations screen
         */
        void goToVariations();

        /**
         * go to manage options screen
         */
        void goToOptions();

        /**
         * go to manage categories screen
         */
        void goToCategories();

        /**
         * This signals the end of the activity (or possibly other actions taken on the view when the editing
         * process was a success
         */
        void handleManageItemSuccess();

        /**
         * Called when an image chosen from a file path cannot be decoded.
         */
        void toastCameraError();

        /**
         * Sends the user to the photo selector
         */
        void gotoPhotoSelector();
    }

}

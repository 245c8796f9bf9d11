/*
 * Declares the three roles of the variation details screen: the controller (navigation and barcode
 * scanning), the presenter (screen logic) and the view (dialogs, fields and buttons), plus the
 * events the view sends to the presenter.
 */
package com.paypal.here.activities.managevariations.variationdetails;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class VariationDetails {

    /**
     * Both methods are called by the presenters. handleManageVariationSuccess closes the screen
     * after a save, a delete or a discard.
     */
    interface Controller extends NavigationController {
        void handleManageVariationSuccess();

        void launchBardcodeScan();
    }

    interface Presenter extends IPresenter<View> {
        void hideKeyboard(android.view.View view);

        void handleBarcodeScanResult(String barcode);
    }

    /**
     * Dialog and error methods are called from the presenters' validation and delete flows, and
     * dismiss closes whichever prompt is open.
     */
    interface View extends IView {
        void toggleDeleteButton(boolean show);

        void updateBarcodeFromScan(String barcode);

        void showSavePrompt();

        void showDuplicateItemNamePopup();

        void showItemDescriptionInvalid();

        void showItemPriceInvalid();

        void dismiss();

        void hideKeyboard(android.view.View view);

        void setTitle(int title);

        void hideBarcode();

        void updateVariationPriceColor(boolean bold);

        void showItemInCartPrompt();

        /**
         * DONE and the save-prompt replies are handled in the shared presenter. The delete events
         * are handled only by the edit presenter.
         */
        enum VariationDetailsActions implements EventType {
            DONE,
            DELETE_PRESSED,
            SAVE_CHANGES,
            IGNORE_CHANGES,
            CONFIRM_DELETE_OF_ITEM_IN_CART,
            CANCEL_DELETE_OF_ITEM_IN_CART,
        }
    }

}

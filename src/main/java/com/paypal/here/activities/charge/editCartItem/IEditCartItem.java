/*
 * Declares the contracts between the edit-cart-item presenter, its view and the navigation
 * controller. The presenter receives the user's cart actions, drives the view through the View
 * methods, and hands cancel or done navigation to the Controller. The view reports its own events
 * with the DONE action type declared here.
 */
package com.paypal.here.activities.charge.editCartItem;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface IEditCartItem {

    public interface Controller extends NavigationController {

        void onCancel();
        
        void onDone();

    }

    public interface View extends IView {
        void initViewForVariableItem();
        
        void hideVariationViews();

        /**
         * In the shown view this copies the typed price into the model, and only for custom
         * products.
         */
        void onDonePressed();

        void updateQuantity(String qtyInput);

        void showItemDescriptionInvalid();

        void showItemPriceInvalid();
        
        public enum EditCartItemActions implements EventType {
            DONE;
        }

    }

    public interface Presenter extends IPresenter<View> {
        void onRemoveItem();

        void onCancelEditItem();

        void onSaveEditedItem();

        void onIncreaseItemQuantity();

        void onDecreaseItemQuantity();

        void onProductQuantityTapped();

    }

}

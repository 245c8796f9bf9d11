/*
 * Declares the contracts for the variation list screen: a presenter bound to its view, the view's
 * action events, and a controller that opens the add or edit page for a variation.
 */
package com.paypal.here.activities.managevariations.variations;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;
import com.paypal.here.domain.shopping.ProductVariation;

public interface ManageVariations {

    interface Presenter extends IPresenter<View> {
    }

    /**
     * The view representing the manage variations activity
     */
    interface View extends IView {
        public enum ManageVariationsActions implements EventType {
            /**
             * ADD_VARIATION is sent by the view's empty-list tip and by its action bar plus
             * button.
             */
            EDIT_VARIATION_PRESSED, ADD_VARIATION
        }
    }

    /**
     * The controller for this entire activity
     */
    interface Controller extends NavigationController {

        void goToAddVariation();

        /**
         * Opens the detail page for an existing variation, identified by its id.
         */
        void goToEditVariation(ProductVariation variation);
    }

}

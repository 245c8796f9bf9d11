/*
 * Declares the contracts of the option set detail screen. The view raises the events below and
 * shows prompts and validation messages, the controller navigates to the item association screen,
 * and the presenter refreshes the model once associations come back.
 */
package com.paypal.here.activities.manageoptions;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ManageOptionDetail {
    interface View extends IView {
        /**
         * The presenter dispatches each of these. The two delete confirmations act only when an
         * option set is loaded, and the in-cart variant deletes without repeating the cart check.
         */
        enum ProductDetailEvents implements EventType {
            ASSOCIATE_TAPPED, SAVE, CANCEL, DELETE_REQUEST, DELETE_CONFIRMED, DELETE_OPTION_IN_CART_CONFIRMED
        }

        void showDeleteConfirmation();

        void showSavePrompt();

        void showItemInCart();

        /*
         * Methods for validation
         */
        void showValidNameAndPriceError();

        void showBlankNameError();

        void showBlankOptionError();

        void highlightInvalidField();

        void showDuplicateOptionError();

        void showDuplicateOptionSetError();

        void displayAssociateItemCount();

        void showErrorAlert(String error);
    }

    interface Controller extends NavigationController {
        void goToAssociateItem();
    }

    interface Presenter extends IPresenter<View> {
        void resetModelAfterAssociations();
    }
}

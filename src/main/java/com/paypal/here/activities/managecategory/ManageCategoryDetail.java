/*
 * Contract for the category detail screen in its model-view-presenter form: the view raises the
 * action events and shows validation messages, the presenter decides whether back may leave, and
 * the controller closes the screen with or without success.
 */
package com.paypal.here.activities.managecategory;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface ManageCategoryDetail
{
    public static interface View extends IView
    {
        /**
         * Manage category actions
         */
        public static enum ManageCategoryDetailActions implements EventType
        {
            DELETE_PRESSED,
            SAVE_PRESSED,
            /**
             * ITEM_ADD_PRESSED and ITEM_REMOVE_PRESSED carry a Long inventory item id as the event
             * value.
             */
            ITEM_ADD_PRESSED,
            ITEM_REMOVE_PRESSED,
            IGNORE_PRESSED
        }

        void hideDeleteButton();

        void highlightInvalidField();

        String getCategoryName();

        void showDuplicateCategoryExists();

        void showMissingName();

        void showSavePrompt();
    }

    public static interface Presenter extends IPresenter<View>
    {
        /**
         * True means the screen may close; the shared presenter returns false and shows a save
         * prompt when changes are unsaved.
         */
        boolean onBackPressed();
    }

    public static interface Controller extends NavigationController
    {
        void handleCategorySuccess();
        void onBackPressed();
        void ignoreChanges();
    }
}

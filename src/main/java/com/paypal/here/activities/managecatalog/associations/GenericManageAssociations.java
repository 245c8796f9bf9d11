/*
 * Groups the presenter, view and controller contracts for a screen that lists elements the user
 * can tick as associated. The view raises ADD_PRESSED, and the controller's goToAdd navigates to
 * the screen for adding an element.
 */
package com.paypal.here.activities.managecatalog.associations;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public interface GenericManageAssociations {

    public interface Presenter extends IPresenter<View> {

    }

    public interface View extends IView {
        public static enum ManageAssociationsAction implements EventType {
            ADD_PRESSED
        }
    }

    public interface Controller extends NavigationController {

        void goToAdd();

    }

}

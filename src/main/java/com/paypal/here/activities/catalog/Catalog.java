/*
 * Declares the catalog screen's MVP contracts: the presenter binds to the view, the view shows
 * which section is selected and whether categories appear, and the controller handles setup and
 * navigation to items, options or categories.
 */
package com.paypal.here.activities.catalog;

import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

public class Catalog {

    public interface Presenter extends IPresenter<View> {}

    public interface View extends IView {

        public void onItemsSelected();
        public void onOptionsSelected();
        public void onCategoriesSelected();
        public void toggleItemCategories(boolean enabled);

    }

    public interface Controller extends NavigationController {
        void setup();
        void goToItems();
        void goToOptions();
        void goToCategories();
    }

}

/*
 * Declares the contracts for a catalog-management screen, split into a navigation controller, a
 * presenter and a view, each parameterized by the element type T. The view raises
 * ManageCatalogActions events for the presenter, the presenter drives the view's search bar and
 * selection mode, and the controller opens the add and edit screens.
 */
package com.paypal.here.activities.managecatalog;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.paypal.android.base.commons.patterns.events.EventType;
import com.paypal.android.base.commons.patterns.mvc.presenter.IPresenter;
import com.paypal.android.base.commons.patterns.mvc.presenter.NavigationController;
import com.paypal.android.base.commons.patterns.mvc.view.IView;

import java.util.List;

public interface GenericManageCatalog {

    interface Controller<T> extends NavigationController{

        void goToAdd();

        void goToEdit(T element);

    }

    interface Presenter<T> extends IPresenter<View<T>> {

        boolean isInSearchMode();

        void onSearchTapped();

        void onCancelSearchTapped();

        void onClearSearchTapped();

        void onAddNewItemTapped();

    }

    interface View<T> extends IView {

        void onOptionItemSelected(final MenuItem item);

        void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater);

        /**
         * The presenter reacts to ADD_ELEMENT and DELETE_PRESSED in processViewEvent.
         */
        enum ManageCatalogActions implements EventType{
            EDIT_ELEMENT_PRESSED,
            DELETE_PRESSED,
            ADD_ELEMENT;
        }

        void closeSearchBar();

        void clearSearchCriteria();

        void openSearchBar();

        boolean isInSearchMode();

        void cancelActionMode();

        List<T> getSelectedElements();

        /**
         * position is an adapter row index; that row becomes the first selected element.
         */
        void startActionMode(int position);
    }

}

/*
 * Fragment that builds and drives the category list screen. On its first onCreateView it creates
 * the model, the view and the presenter and wires them together through MVPFactory. Options-menu
 * creation and item selection go to the view. Lifecycle callbacks and back presses go to the
 * presenter, which calls back goToEdit or goToAdd to open the category detail screen. The
 * presenter only exists once onCreateView has run, so onStart, onResume, onPause and onBackPressed
 * depend on that order.
 */
package com.paypal.here.activities.managecatalog.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;
import com.paypal.here.activities.managecatalog.GenericManageCatalog;
import com.paypal.here.activities.managecatalog.GenericManageCatalogModel;
import com.paypal.here.activities.managecategory.ManageCategoryDetailController;
import com.paypal.here.domain.shopping.ProductCategory;

public class ManageCategoryController extends AbstractSettingsBaseFragment implements GenericManageCatalog.Controller<ProductCategory> {

    private GenericManageCatalogModel<ProductCategory> _model;
    private ManageCategoryView _view;
    private GenericManageCatalog.Presenter _presenter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBar();
        // The _view check makes a fragment instance that creates its view again keep its existing
        // model, view and presenter rather than building a second set.
        if (_view == null) {
            _model = new GenericManageCatalogModel<ProductCategory>();
            _view = new ManageCategoryView(_actionBarActivity);
            _presenter = new ManageCategoryPresenter(_model, _view, this, MyApp.getDomainServices());
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
        return _view.getView();
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitleMenu(getString(R.string.catalog_list_categories));
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        _view.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        _view.onOptionItemSelected(menuItem);
        // The view handles the item, but the return value comes from the base class, so the view's
        // handling never decides whether the event counts as consumed.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void goToEdit(final ProductCategory category) {
        final Intent intent = new Intent(getActivity(), ManageCategoryDetailController.class);
        // The whole category travels as a Bundle keyed by the ProductCategory class name, so the
        // detail screen must read it with that same key.
        intent.putExtra(ProductCategory.class.getName(), category.toBundle());
        startActivity(intent);
    }

    @Override
    public void goToAdd() {
        // No extra is attached here, unlike goToEdit, so the detail screen receives no category.
        startActivity(new Intent(getActivity(), ManageCategoryDetailController.class));
    }

    /**
     * Multi-pane variant that shows a different action bar title.
     */
    public static class MultiPaneManageCategoryController extends ManageCategoryController {
        /**
         * Overrides the base title with the ManageItemsRow string instead of the category-list
         * title.
         */
        @Override
        public void setActionBar() {
            setupActionBarWithTitleMenu(getString(R.string.ManageItemsRow));
        }
    }

    /**
     * Handles the back button event:
     * leaves search mode and returns true, otherwise sets the exit transition and returns false.
     */
    public boolean onBackPressed() {
        // Returns true only while searching, which stops the activity's back handling; otherwise
        // the slide-down animation is set and false lets the activity go on to finish.
        if (_presenter.isInSearchMode()) {
            _presenter.onBackKeyPressed();
            return true;
        }
        else {
            final Activity activity = getActivity();
            activity.overridePendingTransition(R.anim.hold, R.anim.slide_down);
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each lifecycle call reaches the presenter only after the base fragment has handled it.
        _presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        _presenter.onPause();
    }
}

/*
 * Fragment that builds and drives the inventory item list screen. Its first onCreateView creates
 * the model, the view and the presenter and joins them through MVPFactory. The view also gets the
 * image-downloading and domain services. Menu events go to the view, while lifecycle calls and
 * back presses go to the presenter. The presenter calls back goToEdit or goToAdd to open the item
 * editing screen. Because the presenter is created in onCreateView, the lifecycle and back methods
 * must not run before it.
 */
package com.paypal.here.activities.managecatalog.inventory;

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
import com.paypal.here.activities.manageitem.ManageItemController;
import com.paypal.here.domain.shopping.InventoryItem;

public class ManageInventoryController extends AbstractSettingsBaseFragment implements GenericManageCatalog.Controller<InventoryItem> {

    private GenericManageCatalogModel<InventoryItem> _model;
    private ManageInventoryView _view;
    private GenericManageCatalog.Presenter _presenter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBar();
        // The _view check means re-creating the view on the same fragment instance reuses the
        // objects already built instead of wiring a second set.
        if (_view == null) {
            _model = new GenericManageCatalogModel<InventoryItem>();
            // Unlike the category view, this view needs the image-downloading service and the
            // domain services to build its adapter.
            _view = new ManageInventoryView(_actionBarActivity, MyApp.getApplicationServices().imageDownloadingService, MyApp.getDomainServices());
            _presenter = new ManageInventoryPresenter(_model, _view, this, MyApp.getDomainServices());
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        // Required so the fragment receives onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
        return _view.getView();
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitleMenu(getString(R.string.ManageItemsRow));

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        _view.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        _view.onOptionItemSelected(menuItem);
        // The view handles the selection, but whether the event is consumed comes from the base
        // class alone.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void goToEdit(InventoryItem item) {
        final Intent intent = new Intent(getActivity(), ManageItemController.class);
        // Only the item's id is sent, under the literal key "inventoryitemid", so the edit screen
        // has to use that exact key; the category screen sends a whole Bundle instead.
        intent.putExtra("inventoryitemid", item.getId());
        startActivity(intent);
    }

    @Override
    public void goToAdd() {
        // Starts the edit screen with no extra, unlike goToEdit.
        startActivity(new Intent(getActivity(), ManageItemController.class));
    }

    /**
     * Multi-pane variant of this controller with its own action bar setup.
     */
    public static class MultiPaneManageInventoryController extends ManageInventoryController {
        @Override
        public void setActionBar() {
            // Sets the same ManageItemsRow title as the base setActionBar, so the multi-pane
            // variant shows the same title as the single-pane one.
            setupActionBarWithTitleMenu(getString(R.string.ManageItemsRow));
        }
    }

    /**
     * Handles the back button event:
     * leaves search mode and returns true, otherwise sets the exit transition and returns false.
     */
    public boolean onBackPressed() {
        // Returns true only while searching, so the activity stops there; otherwise the slide-down
        // animation is set and false lets the activity finish.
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
        // The base fragment handles each lifecycle call before the presenter sees it.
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

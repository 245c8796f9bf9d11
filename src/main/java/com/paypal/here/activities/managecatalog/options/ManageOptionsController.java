/*
 * A fragment that builds and owns the model, view and presenter for the list of product option
 * sets, hooks them together through MVPFactory, and forwards lifecycle calls, menu events and the
 * back key to them. The presenter calls back into it through goToAdd and goToEdit, which open
 * ManageOptionDetailController either with no extras or with the chosen set's id. The three parts
 * are built once, on the first onCreateView, and kept in fields, so a later view rebuild returns
 * the same view object.
 */
package com.paypal.here.activities.managecatalog.options;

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
import com.paypal.here.activities.manageoptions.ManageOptionDetailController;
import com.paypal.here.domain.shopping.ProductOptionSet;

public class ManageOptionsController extends AbstractSettingsBaseFragment implements GenericManageCatalog.Controller<ProductOptionSet>
{
    private GenericManageCatalog.Presenter _presenter;
    private GenericManageCatalogModel<ProductOptionSet> _model;
    private ManageOptionsView _view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The action bar is set on every view creation, even when the MVP parts already exist, and
        // the subclass below overrides only this step.
        setActionBar();

        // Creating the parts only when no view exists keeps one presenter and model for the
        // fragment's life, so state survives the view being requested again.
        if (_view == null)
        {
            _model = new GenericManageCatalogModel<ProductOptionSet>();
            _view = new ManageOptionsView(_actionBarActivity);
            _presenter = new ManageOptionsPresenter(_model,_view,this,MyApp.getDomainServices());
            MVPFactory.hookupMVP(getActivity(), _model,_presenter,_view);
        }
        setHasOptionsMenu(true);
        return _view.getView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        _view.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The view handles the item, but the returned value comes from super, so the view's
        // handling never changes whether the event counts as consumed.
        _view.onOptionItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    public boolean onBackPressed()
    {
        // In search mode the presenter takes the back key and true is returned. Otherwise only a
        // slide-down transition is set here, and the activity does the leaving.
        if (_presenter.isInSearchMode())
        {
            _presenter.onBackKeyPressed();
            return true;
        }
        else
        {
            // The slide-down transition set here is followed by the activity's own transition
            // after it leaves.
            getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_down);
        }
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Relies on onCreateView having built the presenter; the fragment lifecycle runs that
        // before onStart.
        _presenter.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        _presenter.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        _presenter.onPause();
    }

    @Override
    public void goToAdd()
    {
        // Opened with no extras, which the detail screen receives as a new option set.
        startActivity(new Intent(getActivity(), ManageOptionDetailController.class));
    }

    @Override
    public void goToEdit(ProductOptionSet item)
    {
        Intent manageProductDetailIntent = new Intent(getActivity(), ManageOptionDetailController.class);
        // The detail screen reads the set's id under the key optionSetupId; both sides must use
        // the same string.
        manageProductDetailIntent.putExtra("optionSetupId", item.getId());
        startActivity(manageProductDetailIntent);
    }

    @Override
    public void setActionBar()
    {
        setupActionBarWithTitleMenu(getString(R.string.catalog_list_options));
    }

    /**
     * Same behaviour as the parent; only the action bar title differs, using the ManageItemsRow
     * string.
     */
    public static class MultiPaneOptionsController extends ManageOptionsController
    {
        @Override
        public void setActionBar()
        {
            setupActionBarWithTitleMenu(getString(R.string.ManageItemsRow));
        }
    }

}

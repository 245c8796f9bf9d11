/*
 * Fragment that builds and wires the tax settings model, view and presenter once, and passes
 * lifecycle, menu and back-press calls on to them. It also carries out the navigation the
 * presenter asks for, opening the add/edit activity or the calculation activity for a result. On
 * any return it has the presenter reload the tax list, and only a successful calculation return
 * also refreshes the tax-inclusive flag. On back it sets the host activity's result to OK when the
 * presenter reports an edit.
 */
package com.paypal.here.activities.taxsettings.settings;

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
import com.paypal.here.activities.managetax.ManageTaxController;
import com.paypal.here.activities.taxsettings.calculation.TaxCalculationController;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.shopping.TaxRate;
import com.paypal.here.services.DomainServices;

public class TaxSettingsController extends AbstractSettingsBaseFragment implements TaxSettings.Controller {

    private TaxSettings.Presenter _presenter;
    private TaxSettingsView _view;
    private TaxSettingsModel _model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBar();

        // The model, view and presenter are built only on the first onCreateView; if the
        // fragment's view is created again, the same objects are reused, so the model keeps what
        // it already loaded.
        if (_view == null) {
            final DomainServices domainServices = MyApp.getDomainServices();
            _model = new TaxSettingsModel();
            _view = new TaxSettingsView(_actionBarActivity, domainServices.merchantService.getActiveUser().getCountry());
            _presenter = new TaxSettingsPresenter(_model, _view, this, domainServices.taxService, domainServices.merchantService, domainServices.trackingDispatcher, domainServices.inventoryService);

            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        //Fragment's created options menu are ignored without this call.
        setHasOptionsMenu(true);

        return _view.getView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The presenter starts before the view's start hook, so on first start the model is
        // already filled from the tax service when the view runs.
        _presenter.onStart();
        _view.onControllerStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        _presenter.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for every request code and result, cancels included, so the list is reloaded
        // after an add or edit and the presenter recomputes hasTaxBeenEdited from any size change.
        _presenter.updateTaxList();
        // returning from the tax calculation screen
        if (requestCode == RequestCodes.EDIT_TAX_CALCULATION
                && resultCode == Activity.RESULT_OK) {
            _presenter.refreshTaxCalculation();
        }
    }

    @Override
    public void goToAddNewTax() {
        Intent addIntent = new Intent(getActivity(), ManageTaxController.class);
        // Request code 1045 is for adding; only the calculation request gets extra handling in
        // onActivityResult.
        startActivityForResult(addIntent, 1045);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void goToCalculationController() {
        Intent showTaxCalculationIntent = new Intent(getActivity(), TaxCalculationController.class);
        startActivityForResult(showTaxCalculationIntent, RequestCodes.EDIT_TAX_CALCULATION);
    }

    @Override
    public void goToEditTax(TaxRate selectedTaxRate) {
        Intent editIntent = new Intent(getActivity(), ManageTaxController.class);
        // The rate is sent as a Bundle under TaxRate's full class name as the extra key, and the
        // receiving screen has to read it with that same key.
        Bundle taxRateAsBundle = TaxRate.Converters.toBundle(selectedTaxRate);
        editIntent.putExtra(TaxRate.class.getName(), taxRateAsBundle);
        // Request code 1044 marks an edit; onActivityResult does not test for it, so the only
        // effect on return is the list reload.
        startActivityForResult(editIntent, 1044);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        _view.onOptionsItemSelected(item);
        // The view handles the item first, but the return value still comes from the base class;
        // this method itself never reports the click as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        _view.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The hosting activity calls this before finishing. RESULT_OK is set only when the presenter
     * recorded a change, and otherwise the result is left untouched.
     */
    public void onBackPressed(){
        _presenter.onBackKeyPressed();

        if (_presenter.hasTaxBeenEdited()) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitleMenu(getString(R.string.TaxSettingRow));
    }

    /**
     * used only for multi-pane controller
      */
    public static class MultiPaneTaxSettingsController extends TaxSettingsController {

        @Override
        public void setActionBar() {
            setupActionBarWithTitleMenu(getString(R.string.SettingsTitle));
        }
    }
}

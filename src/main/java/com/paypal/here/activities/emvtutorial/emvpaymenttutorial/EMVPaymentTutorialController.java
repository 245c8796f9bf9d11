/*
 * Fragment for the chip and PIN or chip and signature payment tutorial. On first view creation it
 * reads a boolean argument into a new model, builds the view with the app's tracking dispatcher,
 * wires model, presenter and view through MVPFactory and returns the view's root. The same flag
 * then selects the action bar title.
 */
package com.paypal.here.activities.emvtutorial.emvpaymenttutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;

/**
 * This fragment displays help content for either chip n pin or chip n sign payment
 * flows.
 */
public class EMVPaymentTutorialController extends AbstractSettingsBaseFragment
        implements EMVPaymentTutorial.Controller
{
    private EMVPaymentTutorialModel _model;

    private EMVPaymentTutorialPresenter _presenter;

    private EMVPaymentTutorialView _view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Built once per fragment instance; later calls reuse the existing view and model.
        if (_view == null)
        {
            _model = new EMVPaymentTutorialModel();
            // The flag must be set before hookup, since the view reads it while laying out pages;
            // a missing key reads as false and gives the signature tutorial.
            _model.isChipAndPinTutorial.set(getArguments().getBoolean(
                "is_chip_n_pin_card_reader_tutorial"));
            _view = new EMVPaymentTutorialView(getChildFragmentManager(), getResources(),
                MyApp.getDomainServices().trackingDispatcher);
            _presenter = new EMVPaymentTutorialPresenter(_model, _view, this);
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }
        setHasOptionsMenu(true);
        // Called after the model exists because the title depends on the model's flag; moving it
        // above the build block would dereference a null model on first creation.
        setActionBar();
        return _view.getView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean consume = false;
        switch (item.getItemId())
        {
            // Home is reported as handled with no further action; other items go to the base
            // class.
            case android.R.id.home:
                consume = true;
                break;
        }

        if (!consume)
        {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Override
    public void setActionBar()
    {
        // true gives the chip and PIN title, false the chip and signature title.
        if (_model.isChipAndPinTutorial.value())
        {
            setupActionBarWithTitle(getString(R.string.how_to_chip_and_pin));
        }
        else
        {
            setupActionBarWithTitle(getString(R.string.how_to_chip_and_sig));
        }
    }

    /**
     * In the multi-pane layout the title is the card readers section, whichever tutorial type is
     * shown.
     */
    public static class MultiPaneEMVPaymentTutorialController extends EMVPaymentTutorialController
    {
        @Override
        public void setActionBar()
        {
            setupActionBarWithTitle(getString(R.string.card_readers));
        }
    }
}

/*
 * Fragment that owns the pairing tutorial screen: on first view creation it builds the model, view
 * and presenter, wires them through MVPFactory and returns the view's root. It sets the action bar
 * title and takes part in the options menu. A multi-pane subclass differs only in its title.
 */
package com.paypal.here.activities.emvtutorial.emvpairingtutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;

/**
 * Fragment for viewing pairing tutorial.
 */
public class EMVPairingTutorialController extends AbstractSettingsBaseFragment
        implements EMVPairingTutorial.Controller
{
    private EMVPairingTutorialModel _model;

    private EMVPairingTutorialPresenter _presenter;

    private EMVPairingTutorialView _view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Runs before the MVP triple is built because the title uses only string resources, not
        // the model.
        setActionBar();

        // The triple is built once per fragment instance, so a later onCreateView on the same
        // instance reuses the existing view instead of rebuilding pages.
        if (_view == null)
        {
            _model = new EMVPairingTutorialModel();
            // The child fragment manager is passed so the tutorial pages are nested fragments
            // owned by this fragment.
            _view = new EMVPairingTutorialView(getChildFragmentManager(), getResources());
            _presenter = new EMVPairingTutorialPresenter(_model, _view, this);
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }
        setHasOptionsMenu(true);
        return _view.getView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean consume = false;
        switch (item.getItemId())
        {
            // Home is marked as handled with no further action, so the base class never receives
            // it; every other item falls through to super.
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
        setupActionBarWithTitle(getString(R.string.how_to_connect_and_pair));
    }

    /**
     * Used in the multi-pane layout, where the title reads as the card readers section instead of
     * the pairing how-to.
     */
    public static class MultiPaneEMVPairingTutorialController extends EMVPairingTutorialController
    {
        @Override
        public void setActionBar()
        {
            setupActionBarWithTitle(getString(R.string.card_readers));
        }
    }
}

/*
 * Fragment that hosts the troubleshooting tips screen. It wires a model, view and presenter
 * together once and returns the view's root. The nested subclass changes only the action bar
 * title, for when the screen is shown in a multi-pane layout.
 */
package com.paypal.here.activities.swiperpracticetool.quicktips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;

public class QuickTipsController extends AbstractSettingsBaseFragment implements QuickTips.Controller
{

    private QuickTipsModel _model;
    private QuickTipsView _view;
    private QuickTipsPresenter _presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        // Runs on every call, before the null check, so the title is set again even when the
        // existing view is reused.
        setActionBar();

        // The model, view and presenter are built only on the first call; later calls return the
        // same view and keep the same presenter.
        if(_view == null)
        {
            _model = new QuickTipsModel();
            _view = new QuickTipsView();
            _presenter = new QuickTipsPresenter(_model, _view, this);

            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        setHasOptionsMenu(false);

        return _view.getView();
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.troubleshooting_tips));
    }

    // when multi pane activated, the fragment should get title from help and support fragment
    public static class MultiPaneQuickTipsController extends QuickTipsController {
        /**
         * Shows the help and support title instead of the troubleshooting tips title.
         */
        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.support_and_help));
        }
    }

}

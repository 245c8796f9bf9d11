/*
 * Hosts the swipe tutorial as a fragment. It builds the model, view and presenter on first view
 * creation, hooks them up, and ties card reader listening to the resume and pause lifecycle.
 */
package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.AbstractSettingsBaseFragment;

public class HowToSwipeClassicController extends AbstractSettingsBaseFragment implements HowToSwipe.Controller {

    private HowToSwipeModel _model;
    private HowToSwipePresenter _presenter;
    private HowToSwipeClassicView _view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBar();
        // The MVP triple is built only once per fragment instance; later onCreateView calls reuse
        // the existing view and presenter.
        if (_view == null) {
            _model = new HowToSwipeModel();
            _view = new HowToSwipeClassicView();            
            _presenter = new HowToSwipePresenter(_model, _view, this, MyApp.getDomainServices().cardReaderService, MyApp.getDomainServices().trackingDispatcher, MyApp.getDomainServices().paymentService, getActivity());
            MVPFactory.hookupMVP(getActivity(), _model, _presenter, _view);
        }

        setHasOptionsMenu(false);
        return _view.getView();        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts on resume and stops on pause; the presenter's registration flag makes a
        // repeated call do nothing.
        _presenter.registerCardReaderListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        _presenter.removeCardReaderListener();
    }

    @Override
    public void setActionBar() {
        setupActionBarWithTitle(getString(R.string.practice_swiping));
    }

    /**
     * Variant for multi-pane layouts that differs only in the action bar title.
     */
    public static class MultiPaneHowToSwipeClassicController extends HowToSwipeClassicController {
        @Override
        public void setActionBar() {
            setupActionBarWithTitle(getString(R.string.support));
        }
    }
}

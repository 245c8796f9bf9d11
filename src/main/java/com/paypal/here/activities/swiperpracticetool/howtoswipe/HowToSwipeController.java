/*
 * Hosts the swipe tutorial as an activity, building the MVP triple in initComponents and listening
 * to the card reader only between resume and pause.
 */
package com.paypal.here.activities.swiperpracticetool.howtoswipe;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.MyApp;
import com.paypal.here.activities.DefaultController;

public class HowToSwipeController extends DefaultController<HowToSwipeModel> implements HowToSwipe.Controller {

    private HowToSwipeModel _model;
    private HowToSwipePresenter _presenter;
    private HowToSwipeView _view;

    @Override
    public void initComponents() {
        _model = new HowToSwipeModel();
        _view = new HowToSwipeView(this);

        // The controller itself is passed as the Activity that the presenter uses to post outcomes
        // onto the UI thread.
        _presenter = new HowToSwipePresenter(_model, _view, this, MyApp.getDomainServices().cardReaderService, MyApp.getDomainServices().trackingDispatcher, MyApp.getDomainServices().paymentService, this);
        // The view returned by hookupMVP becomes the activity's content.
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public void onResume() {
        super.onResume();
        _presenter.registerCardReaderListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        _presenter.removeCardReaderListener();
    }

}

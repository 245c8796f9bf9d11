/*
 * Screen host for manual card entry. initComponents builds the model from the active merchant,
 * then the view, a card reader presenter and the presenter, wires them through MVPFactory and sets
 * the result as the content view. Each lifecycle callback forwards to the presenter after the base
 * call, except onDestroy, which notifies the presenter first. The presenter calls back into
 * checkForLocation and goToAddTips to move the flow on.
 */
package com.paypal.here.activities.manualentry;

import android.content.Intent;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.R;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.cardreader.CardReader;
import com.paypal.here.activities.cardreader.CardReaderPresenterFactory;
import com.paypal.here.activities.tip.AddTipController;
import com.paypal.here.services.ApplicationServices;

/**
 * This class is responsible for displaying the manual credit card entry screen to the user. It builds the model, view and presenter
 */
public class ManualCCEntryController extends DefaultController<ManualCCEntryModel> implements ManualCCEntry.Controller {

    private ManualCCEntry.Presenter _presenter;
    private ManualCCEntryView _view;

    @Override
    public void initComponents() {

        // The model is built from the merchant service's active user; the presenter reads the same
        // active user again in its own constructor.
        _model = new ManualCCEntryModel(_domainServices.merchantService.getActiveUser());
        ApplicationServices applicationServices = getApplicationServices();
        _view = new ManualCCEntryView(this);
        CardReader.Presenter cardPresenter = CardReaderPresenterFactory.create(this);
        // The presenter receives the same model and view instances that MVPFactory wires together
        // next, so changes it makes to the model reach this view.
        _presenter = new ManualCCEntryPresenter(_model, _view, this, cardPresenter, _domainServices, applicationServices);
        setContentView(MVPFactory.hookupMVP(this, _model, _presenter, _view));
    }

    @Override
    public void onBackPressed() {
        // The presenter logs the back click before super finishes the screen; the slide transition
        // is set after super so it applies to the closing animation.
        _presenter.onBackKeyPressed();
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_right_out, R.anim.hold);
    }

    @Override
    public void processViewEvent(ViewEvent viewEvent) {
    }

    @Override
    public void checkForLocation() {
        super.checkLocation();
    }

    @Override
    public void goToAddTips() {
        Intent addTipsIntent =  new Intent(this, AddTipController.class);
        // The "manualentry" extra tells the tip screen that it was opened from manual entry.
        addTipsIntent.putExtra("manualentry", true);
        this.startActivity(addTipsIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _presenter.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        _presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guards against initComponents never having assigned the presenter before destruction.
        if (_presenter != null) {
            _presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        _presenter.onStop();

    }
}

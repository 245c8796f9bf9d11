/*
 * Hosts the card-reader terms screen: initComponents builds the model, view and presenter, hooks
 * them up and shows the view's layout. After an accept the presenter calls back into
 * showOrderCardReader or showLocationDisabledAlert, and after a cancel it calls finish. Tracking
 * reports go to the shared tracking dispatcher, and the screen finishes when the onboarding-done
 * action is broadcast.
 */
package com.paypal.here.activities.onboarding.termsofuse.emv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.activities.onboarding.ordercardreader.OrderCardReaderController;
import com.paypal.here.services.reporting.Errors;
import com.paypal.here.services.reporting.Links;
import com.paypal.here.services.reporting.Pages;
import com.paypal.here.services.reporting.fpti.FPTIInstrumentation;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class EMVTermsOfUseController extends DefaultController<EMVTermsOfUseModel> implements
        EMVTermsOfUse.Controller, FPTIInstrumentation {

    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    /**
     * Keeps onResume from registering the receiver twice and lets onDestroy unregister only what
     * was registered; the receiver stays active while the screen is paused or stopped.
     */
    private boolean _doneListenerRegistered;

    private final LocationService _locationService = this.getApplicationServices().locationService;

    @Override
    protected void onResume() {
        super.onResume();
        if (!_doneListenerRegistered) {
            registerReceiver(_doneListener, new IntentFilter("com.paypal.here.onboardingdone"));
            _doneListenerRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_doneListenerRegistered) {
            unregisterReceiver(_doneListener);
            _doneListenerRegistered = false;
        }
    }

    @Override
    public void initComponents() {

        EMVTermsOfUseView view = new EMVTermsOfUseView();
        _model = new EMVTermsOfUseModel();
        EMVTermsOfUsePresenter presenter = new EMVTermsOfUsePresenter(getApplicationServices(), _model, view, this);

        // Unlike the plain terms screen, the content view comes from view.getView() after hookup
        // rather than from the hookup's return value.
        MVPFactory.hookupMVP(this, _model, presenter, view);
        this.setContentView(view.getView());
    }

    @Override
    public void showLocationDisabledAlert() {
        // Records the location-off alert page view through the tracking dispatcher.
        reportPageView(Pages.FPTIAlertLocationOff);
    }

    @Override
    public void showOrderCardReader() {
        // This screen is not finished, so going back from the order screen returns here until the
        // done broadcast closes it.
        this.startActivity(new Intent(this, OrderCardReaderController.class));
    }

    public class OnboardingDoneListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                finish();
            }
        }
    }

    @Override
    public void reportPageView(final Pages page) {
        _trackingDispatcher.logPageView(page);
    }

    @Override
    public void reportErrorPageView(final Errors error) {
        _trackingDispatcher.logErrorPageView(error);
    }

    @Override
    public void reportLinkClick(final Links linkContext) {
        _trackingDispatcher.logLink(linkContext);
    }
}

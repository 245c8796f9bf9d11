/*
 * Shows the terms-of-use web page during onboarding and acts on the user's answer. initComponents
 * builds the model with a country-specific terms address, then wires model, presenter and view,
 * and the view's accept and cancel events come back through processViewEvent. Accepting moves on
 * to the first onboarding screen once a location is known. Cancelling broadcasts the
 * onboarding-done action, which every screen listening for it, this one included, answers by
 * finishing.
 */
package com.paypal.here.activities.onboarding.termsofuse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.MVPFactory;
import com.paypal.android.base.commons.patterns.mvc.view.ViewEvent;
import com.paypal.here.activities.DefaultController;
import com.paypal.here.services.compatibility.SwiperCompatibilityService;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.util.OnBoardingUtils;
import com.paypal.merchant.sdk.internal.service.LocationService;

public class TermsOfUseController extends DefaultController<TermsOfUseModel> implements
        TermsOfUse.Controller {

    private final IMerchantService _merchantService = _domainServices.merchantService;

    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    /**
     * Keeps onResume, which runs on every return to the screen, from registering the receiver more
     * than once; onDestroy checks it before unregistering, so the receiver stays active while the
     * screen is paused or stopped.
     */
    private boolean _doneListenerRegistered;

    private final LocationService _locationService = this.getApplicationServices().locationService;
    private final SwiperCompatibilityService _swiperCompatibilityService = _domainServices.swiperCompatibilityService;

    @Override
    protected void onResume() {
        super.onResume();
        if (!_doneListenerRegistered) {
            registerReceiver(_doneListener,
                    new IntentFilter("com.paypal.here.onboardingdone"));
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
        _model = new TermsOfUseModel();

        // The active user's payer country code chooses the terms address; it must be non-null,
        // since getTermsOfServiceURL calls methods on it.
        String url = getTermsOfServiceURL(_merchantService.getActiveUser().getUserDetails().getPayerCountryCode());
        Logging.d(Logging.LOG_PREFIX, url);
        _model.termsSite.set(url);
        TermsOfUseView view = new TermsOfUseView();
        TermsOfUsePresenter presenter = new TermsOfUsePresenter(_model,view,this);
        setContentView(MVPFactory.hookupMVP(this,_model,presenter,view));
        // Accept and cancel are handled by processViewEvent below, so the view reports to this screen.
        view.setViewListener(this);
    }

    /**
     * HK and JP, matched case-insensitively, get a printable-terms content id, and any other code
     * gets an app-text id. For example "US" gives path segment "us" and content id
     * AppText_US_PayPalHere, because only the path part is lowercased.
     */
    private String getTermsOfServiceURL(String payerCountryCode) {
        if (payerCountryCode.equalsIgnoreCase("HK") || payerCountryCode.equalsIgnoreCase("JP")) {
            return String.format("https://cms.paypal.com/%s/cgi-bin/?cmd=_render-content&content_ID=ua/%s_PayPalHereTerms_print", payerCountryCode.toLowerCase(), payerCountryCode);
        }
        else {
            return  String.format("https://cms.paypal.com/%s/cgi-bin/?cmd=_render-content&content_ID=ua/AppText_%s_PayPalHere", payerCountryCode.toLowerCase(), payerCountryCode);
        }
    }

    @Override
    public void processViewEvent(final ViewEvent viewEvent) {
        if (viewEvent.type.equals(TermsOfUse.View.ViewEvents.ACCEPT)) {
            // Accepting only moves on when the location service has a fix; otherwise the
            // location-disabled alert is shown and the user stays on this screen.
            if (_locationService.isLocationFound()) {
                acceptAgreement();
            } else {
                showLocationDisabledAlert();
            }
        } else if (viewEvent.type.equals(TermsOfUse.View.ViewEvents.CANCEL)) {
            cancelAgreement();
        }
    }

    private void acceptAgreement() {
        // The onboarding utilities pick the next screen class from swiper compatibility and
        // merchant data. This screen is not finished here, so it stays in the back stack until the
        // done broadcast arrives.
        Class onboardingActivityClass = OnBoardingUtils.getFirstScreenForNativeOnboarding(
                _swiperCompatibilityService, _merchantService, this);
        this.startActivity(new Intent(this, onboardingActivityClass));
    }

    private void cancelAgreement() {
        // The user declined the ToS, so close the entire onboarding flow
        Intent onboardingDone = new Intent();
        onboardingDone.setAction("com.paypal.here.onboardingdone");
        sendBroadcast(onboardingDone);
        finish();

    }

    public class OnboardingDoneListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                finish();
            }
        }
    }
}

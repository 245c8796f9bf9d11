/*
 * Keeps the status service told which activity is on screen by passing it each created or resumed
 * activity. When a stopped activity leaves the application in the background, it logs one tracking
 * event through the dispatcher. That event carries the session token and, when known, the active
 * merchant's payer id and country. All three collaborators are injected through the constructor
 * and never replaced.
 */
package com.paypal.here.services;

import android.app.Activity;
import android.os.Bundle;

import com.paypal.android.base.TokenManager;
import com.paypal.android.base.commons.app.ActivityLifecycleListenerAdapter;
import com.paypal.android.base.commons.app.AppStatusService;
import com.paypal.android.base.domain.Country;
import com.paypal.here.domain.merchant.IMerchant;
import com.paypal.here.services.merchant.IMerchantService;
import com.paypal.here.services.reporting.AdditionalReportingInfo;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.here.services.reporting.TrackingServiceDispatcher;

/**
 * Life-cycle listener for application's activities.
 *
 */
class ActivityLifecycleListener extends ActivityLifecycleListenerAdapter {

    private final TrackingServiceDispatcher _trackingDispatcher;
    private final IMerchantService _merchantService;
    private final AppStatusService _appStatusService;

    ActivityLifecycleListener(final IMerchantService merchantService,
                              final TrackingServiceDispatcher trackingDispatcher,
                              final AppStatusService appStatusService) {

        this._merchantService = merchantService;
        this._trackingDispatcher = trackingDispatcher;
        this._appStatusService = appStatusService;
    }

    /**
     * Created and resumed both record the activity, so the active screen is set again when the
     * user returns to an existing activity, not only when a new one starts.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        _appStatusService.setActiveScreen(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _appStatusService.setActiveScreen(activity);
    }

    /**
     * Invoked when an activity is stopped; reports when the application went to the background.
     *
     * @param activity current application's activity instance.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Deciding whether the application is in the background is left to the status service;
        // when it returns false, nothing is logged.
        if (_appStatusService.isApplicationBroughtToBackground()){
            doAppEnteredForegroundReporting();
        }
    }

    private void doAppEnteredForegroundReporting() {
        final AdditionalReportingInfo.Builder builder = AdditionalReportingInfo.builder();
        builder.setSessionID(TokenManager.getSessionToken());
        final IMerchant activeUser = this._merchantService.getActiveUser();
        // Both the user and its details are null-checked; if either is missing, the event is still
        // logged with only the session ID set.
        if (activeUser != null && activeUser.getUserDetails() != null) {
            final String payerId = activeUser.getUserDetails().getPayerId();
            final Country userCountry = activeUser.getUserDetails().getPayerCountry();
            builder.setAccountID(payerId);
            builder.setUserCountry(userCountry);
        }
        _trackingDispatcher.logEvent(TrackingService.Events.appEnteredForeground, builder.build());
    }

}

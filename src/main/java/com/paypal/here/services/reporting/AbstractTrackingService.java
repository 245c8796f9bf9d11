/*
 * Implements TrackingService with empty hooks, so each reporting backend subclass overrides only
 * the events it reports. The three on… callbacks take SDK tracking objects, convert them through
 * LinkAdapter, PageAdapter and ErrorAdapter, and pass the results to logLink, logPageView and
 * logErrorPageView. Because of this, a subclass that overrides those three methods also receives
 * events that started in the SDK. The class also keeps a list of listeners without duplicates.
 */
package com.paypal.here.services.reporting;

import com.paypal.here.domain.reporting.CrittercismNetworkEventReporter;
import com.paypal.here.domain.reporting.ErrorAdapter;
import com.paypal.here.domain.reporting.LinkAdapter;
import com.paypal.here.domain.reporting.PageAdapter;
import com.paypal.merchant.sdk.internal.tracking.LinkImpl;
import com.paypal.merchant.sdk.internal.tracking.PageErrorImpl;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchantcore.reporting.Error;
import com.paypal.merchantcore.reporting.Event;
import com.paypal.merchantcore.reporting.Link;
import com.paypal.merchantcore.reporting.Page;

import java.util.ArrayList;
import java.util.List;

public class AbstractTrackingService implements TrackingService
{
    /**
     * Listeners are matched with equals through contains, so addListener leaves an already-present
     * listener in place and each one appears once when added through it.
     */
    public final List<TrackingListener> _listeners = new ArrayList<TrackingListener>();

    @Override
    public void startTracking(boolean isNewOnboardingFlow)
    {

    }

    @Override
    public void addListener(TrackingListener listener)
    {
        if (!_listeners.contains(listener))
        {
            _listeners.add(listener);
        }
    }

    @Override
    public void removeListener(TrackingListener listener)
    {
        if (_listeners.contains(listener))
        {
            _listeners.remove(listener);
        }
    }

    @Override
    public void logLink(Link link)
    {

    }

    @Override
    public void logHandledException(Exception e)
    {
        // Nothing to do here
    }

    /**
     * logNetworkError and the three transaction hooks do nothing here; CrittercismService
     * overrides them to forward to the Crittercism SDK.
     */
    public void logNetworkError(String requestApi, String errorCode, String correlationId) { }

    public void beginTransaction(String transactionName) { }

    public void endTransaction(String transactionName)
    {

    }

    public void failTransaction(String transactionName)
    {

    }

    /**
     * The conversion happens before dispatch, so overrides of logLink only ever see the app's Link
     * type, never LinkImpl.
     */
    @Override
    public void onLogLink(LinkImpl pageView)
    {
        logLink(LinkAdapter.convertSDKLink(pageView));
    }

    @Override
    public void onLogPageView(PageImpl pageView)
    {
        // Same pattern for pages: the SDK page is converted and routed through logPageView.
        logPageView(PageAdapter.convertSDKPage(pageView));
    }

    @Override
    public void onLogErrorPageView(PageErrorImpl pageViewWithError)
    {
        // Error pages are converted by ErrorAdapter and routed through logErrorPageView.
        logErrorPageView(ErrorAdapter.convertSDKError(pageViewWithError));
    }

    @Override
    public void logPageView(Page pageView)
    {

    }

    @Override
    public void logErrorPageView(Error pageViewWithError)
    {

    }

    /**
     * Used for network error reporting
     */
    public void enableNetworkErrorLogger(CrittercismNetworkEventReporter requestInterceptor) {}

    @Override
    public void onLogout()
    {
    }

    @Override
    public void onLogin()
    {

    }

    @Override
    public void logPaymentComplete(String eventName, String itemDescription, String itemValue, String transactionId)
    {

    }

    @Override
    public void setUserMetadata(String username, String country)
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void logEvent(Event event, AdditionalReportingInfo additionalReportingInfo)
    {
    }

    @Override
    public void logDeviceOrdered(String cartQuantityString)
    {
    }

    @Override
    public void logOnboardingStep(boolean isEnd)
    {

    }
}

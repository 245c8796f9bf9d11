/*
 * Forwards lifecycle callbacks to TrackingService. After the base listener handles each one,
 * activity and fragment resumes call onResume and activity pauses call onPause. Fragment pauses
 * are not overridden, so onPause comes only from activities.
 */
package com.paypal.here.services.reporting;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.paypal.merchantcore.services.reporting.ReportingActivityLifeCycleListener;

public class PphReportingActivityListener extends ReportingActivityLifeCycleListener
{
    private final TrackingService _pphTrackingDelegate;

    public PphReportingActivityListener(TrackingService service)
    {
        super(service);
        // The service also goes to the base class, but it is kept here as a TrackingService so
        // that onResume and onPause can be called on it.
        _pphTrackingDelegate = service;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        _pphTrackingDelegate.onResume();
    }
    @Override
    public void onFragmentResumed(Fragment fragment)
    {
        super.onFragmentResumed(fragment);
        _pphTrackingDelegate.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        super.onActivityPaused(activity);
        _pphTrackingDelegate.onPause();
    }
}

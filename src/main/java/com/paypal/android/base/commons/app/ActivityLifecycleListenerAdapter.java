/*
 * Abstract base for AppStatusService lifecycle listeners: each method here returns at once and
 * keeps no state, so a subclass may override any subset of them and need not call super.
 */
package com.paypal.android.base.commons.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Lifecycle callbacks that do nothing, so a listener overrides only the ones it needs.
 */
public abstract class ActivityLifecycleListenerAdapter implements AppStatusService.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * Besides activity lifecycle steps, the callbacks also cover fragment resumes, view clicks and
     * long clicks, and dialogs being shown; these are no-ops here too.
     */
    @Override
    public void onFragmentResumed(Fragment fragment) {
    }

    @Override
    public void onViewClicked(View view) {
    }

    @Override
    public void onViewLongClicked(View view) {
    }

    @Override
    public void onDialogShown(Dialog dialog) {
    }
}

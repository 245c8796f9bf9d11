package com.paypal.here.activities.onboarding.taxsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.here.activities.taxsettings.settings.TaxSettingsActivity;

/**
 * Tax settings screen used during onboarding. It closes itself when the onboarding-done broadcast
 * arrives.
 */
public class OnboardingTaxSettingsController extends TaxSettingsActivity {

    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is added in onStart and removed in onStop, so the broadcast only closes
        // this screen while it is started.
        registerReceiver(_doneListener, new IntentFilter("com.paypal.here.onboardingdone"));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(_doneListener);
        super.onStop();
    }

    public class OnboardingDoneListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                OnboardingTaxSettingsController.this.finish();
            }
        }
    }

}

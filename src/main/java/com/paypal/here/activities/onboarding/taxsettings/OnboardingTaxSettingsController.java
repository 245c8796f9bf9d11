package com.paypal.here.activities.onboarding.taxsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.paypal.here.activities.taxsettings.settings.TaxSettingsActivity;

/**
 * Tax settings screen used during onboarding. It closes itself when the onboarding-done broadcast
 * arrives.
 */
public class OnboardingTaxSettingsController extends TaxSettingsActivity {

    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is added in onCreate and removed in onDestroy, so the broadcast also closes
        // this screen while it waits stopped in the back stack.
        registerReceiver(_doneListener, new IntentFilter("com.paypal.here.onboardingdone"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(_doneListener);
        super.onDestroy();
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

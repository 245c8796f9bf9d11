package com.paypal.here.activities.onboarding.tipsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.here.activities.tipsettings.TipSettingsActivity;

/**
 * Closes itself when onboarding finishes, but only hears that broadcast while the activity is
 * started.
 */
public class OnboardingTipSettingsController extends TipSettingsActivity {
    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; unregistering a receiver that was never registered
        // throws, so keep these two in matching lifecycle callbacks.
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
            // The intent filter already limits delivery to this action; this repeats the check.
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                finish();
            }
        }
    }
}

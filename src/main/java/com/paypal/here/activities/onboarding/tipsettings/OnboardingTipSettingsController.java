package com.paypal.here.activities.onboarding.tipsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.paypal.here.activities.tipsettings.TipSettingsActivity;

/**
 * Closes itself when onboarding finishes, also while it waits stopped in the back stack.
 */
public class OnboardingTipSettingsController extends TipSettingsActivity {
    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the broadcast also closes this screen while it
        // waits stopped in the back stack; unregistering a receiver that was never registered
        // throws, so keep these two in matching lifecycle callbacks.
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
            // The intent filter already limits delivery to this action; this repeats the check.
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                finish();
            }
        }
    }
}

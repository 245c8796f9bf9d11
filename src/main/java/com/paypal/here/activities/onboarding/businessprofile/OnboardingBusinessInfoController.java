/*
 * Extends the business info screen with a Next menu item and a receiver for the onboarding-done
 * broadcast. Next asks the presenter to check the fields, saves them and starts the settings step.
 * It does not finish this screen, so Back returns here. The broadcast finishes this screen
 * wherever it sits in the back stack.
 */
package com.paypal.here.activities.onboarding.businessprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.paypal.here.R;
import com.paypal.here.activities.businessinfo.BusinessInfoController;
import com.paypal.here.activities.onboarding.settings.OnboardingSettingsController;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/**
 * Business info as the first onboarding step, for merchants with no address on file: Next saves
 * the details once they pass the screen's checks and goes on to the user settings.
 */
@ReportingMetadata(OnboardingBusinessInfoReportingDescriptor.class)
public class OnboardingBusinessInfoController extends BusinessInfoController {

    /**
     * One instance per activity, so onDestroy unregisters the same receiver that onCreate
     * registered.
     */
    private final OnboardingDoneListener _doneListener = new OnboardingDoneListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(_doneListener, new IntentFilter("com.paypal.here.onboardingdone"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(_doneListener);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.next_menu, menu);
        // Next is inflated first, then the base class's menu handling runs and decides the return
        // value.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.next) {
            // Invalid fields stay highlighted and the merchant stays here to correct them.
            if (_presenter.validateFields()) {
                _presenter.saveInformation();
                goToNextScreen();
            }
            // The tap is consumed whether or not the fields pass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goToNextScreen() {
        startActivity(new Intent(this, OnboardingSettingsController.class));
        // The next step slides in from the right while this screen holds still underneath.
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    public class OnboardingDoneListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The filter already admits only this action; the check repeats it.
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                finish();
            }
        }
    }
}

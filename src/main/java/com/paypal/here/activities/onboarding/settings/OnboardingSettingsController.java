/*
 * Extends the general settings screen for the onboarding flow. It forces signature capture on once
 * components are built. It adds a Next menu action that opens the setup-complete screen with a
 * slide-in animation. It closes itself when an onboarding-done broadcast arrives. The receiver is
 * registered in onResume at most once, guarded by a flag, and unregistered in onDestroy, so
 * repeated resumes never register it twice.
 */
package com.paypal.here.activities.onboarding.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;

import com.paypal.here.R;
import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;
import com.paypal.here.activities.settings.SettingsController;
import com.paypal.here.activities.settings.SettingsModel;
import com.paypal.merchantcore.services.reporting.ReportingMetadata;

/*
 *  Onboarding Settings controller
 */
@ReportingMetadata(OnboardingSettingsReportingDescriptor.class)
public class OnboardingSettingsController extends SettingsController {

    // broadcast receiver that listens for onboarding-done message
    private final OnboardingDoneListener _doneListener;

    /**
     * Tracks whether the receiver is registered, so a later onResume skips registering it again
     * and onDestroy only unregisters when needed; Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    private boolean _doneListenerRegistered;

    public OnboardingSettingsController() {
        super();

        _doneListener = new OnboardingDoneListener();
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // The presenter and the bound model are both set, so the view and the stored setting agree
        // that signature is on.
        _presenter.setSignatureEnabled(true);
        ((SettingsModel)_model).signatureEnabled.set(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This action string must match the one SetupCompleteController broadcasts and the one the
        // receiver checks in onReceive.
        final IntentFilter filter = new IntentFilter("com.paypal.here.onboardingdone");
        if (!_doneListenerRegistered) {
            registerReceiver(_doneListener, filter);
            _doneListenerRegistered = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the base back handling so the screen slides out to the right, reversing
        // the entry animation used when it was opened.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_doneListenerRegistered) {
            unregisterReceiver(_doneListener);
            _doneListenerRegistered = false;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflating before calling super adds the Next item ahead of whatever the base class
        // contributes.
        this.getMenuInflater().inflate(R.menu.next_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Starts as true so the home and Next branches report the item as handled.
        boolean result = true;
        switch (item.getItemId()) {

            // back arrow selected
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.next:
                this.goToSetupComplete();
                break;

            // default options

            default:
                // Any item not handled here is passed to the settings superclass, and its answer
                // is returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /* Broadcast receiver to get notified when onboaring is complete
     * - finish this activity
     */
    public class OnboardingDoneListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action is checked again inside the receiver, so only the onboarding-done
            // broadcast finishes this screen.
            if (intent.getAction().equals("com.paypal.here.onboardingdone")) {
                finish();
            }
        }
    }

    /**
     * Go to setupComplete activity
     */
    public void goToSetupComplete() {
        this.startActivity(new Intent(this, SetupCompleteController.class));
        // The new screen slides in from the left while this one holds still; onBackPressed in the
        // next screen reverses this.
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }
}

/*
 * Hosts the printer settings fragment under a back-and-title action bar, and passes back presses
 * to it before finishing with a slide-out transition.
 */
package com.paypal.here.activities.printersettings;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class PrinterSettingsActivity extends PPHActivity<PrinterSettingsModel> {

    private PrinterSettingsController _printerSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory.createBackTitleMenu(
                this,
                getString(R.string.printing_setting_title),
                getSupportActionBar());

        // Looking the fragment up by its class-name tag first reuses the instance the fragment
        // manager restored after recreation, so a new copy is added only when none exists.
        _printerSettingsFragment = (PrinterSettingsController) getSupportFragmentManager()
                .findFragmentByTag(PrinterSettingsController.class.getSimpleName());
        if (_printerSettingsFragment == null) {
            _printerSettingsFragment = new PrinterSettingsController();

            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, _printerSettingsFragment,
                            PrinterSettingsController.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (_printerSettingsFragment != null) {
            _printerSettingsFragment.onBackPressed();
        }
        super.onBackPressed();
        // Called after super.onBackPressed so the hold and slide-right-out animations apply to the
        // activity being closed.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }

}

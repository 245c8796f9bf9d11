/*
 * Hosts the tax settings screen as one TaxSettingsController fragment that fills the activity's
 * content area, under a back-and-title action bar. On back it first hands the press to the
 * fragment, so the fragment can set the activity result, and then finishes with a slide-out
 * animation.
 */
package com.paypal.here.activities.taxsettings.settings;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class TaxSettingsActivity extends PPHActivity<TaxSettingsModel> {

    private TaxSettingsController _taxSettingsFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarFactory.createBackTitleMenu(this, getString(R.string.TaxSettingRow),
                getSupportActionBar());

        // After a configuration change the framework restores the fragment itself, so it is found
        // by its class-name tag rather than adding a second copy on top.
        if (savedInstanceState != null) {
            _taxSettingsFragment = (TaxSettingsController) getSupportFragmentManager()
                    .findFragmentByTag(TaxSettingsController.class.getSimpleName());
        }
        // Covers both a fresh start and a restore where the tag lookup found nothing.
        if (_taxSettingsFragment == null) {
            _taxSettingsFragment = new TaxSettingsController();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, _taxSettingsFragment, TaxSettingsController.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if(_taxSettingsFragment != null){
            // let the fragment handle the back press before the activity finishes
            _taxSettingsFragment.onBackPressed();
        }
        super.onBackPressed();

        // Called after super.onBackPressed so that the slide-right-out animation applies to the
        // exit it starts.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}

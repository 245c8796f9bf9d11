/*
 * Hosts the signature settings fragment as the whole content with a back-title action bar. It adds
 * the fragment on first creation and looks it up by the same class-name tag after re-creation. On
 * back it lets the fragment's presenter react before the activity closes with a slide-out
 * animation.
 */
package com.paypal.here.activities.signaturesettings;

import android.os.Bundle;

import com.paypal.here.R;
import com.paypal.here.activities.PPHActivity;
import com.paypal.here.ui.views.actionbarViews.ActionBarFactory;

public class SignatureSettingsActivity extends PPHActivity<SignatureSettingsModel> {

    private SignatureSettingsController _signatureSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarFactory.createBackTitleMenu(this, getString(R.string.signature_help_option_title), getSupportActionBar());

        // A null bundle means first creation. After re-creation the fragment manager restores the
        // fragment itself, so adding it again would make a second copy.
        if (savedInstanceState == null) {
            _signatureSettingsFragment = new SignatureSettingsController();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, _signatureSettingsFragment,  SignatureSettingsController.class.getSimpleName())
                    .commit();
        } else {
            _signatureSettingsFragment = (SignatureSettingsController) getSupportFragmentManager()
                    .findFragmentByTag(SignatureSettingsController.class.getSimpleName());
        }
    }

    @Override
    public void onBackPressed() {
        // The lookup by tag can return null, so the forward is guarded.
        if(_signatureSettingsFragment != null) {
            _signatureSettingsFragment.onBackPressed();
        }

        super.onBackPressed();
        // Must follow super.onBackPressed so it replaces the default exit animation.
        overridePendingTransition(R.anim.hold, R.anim.slide_right_out);
    }
}

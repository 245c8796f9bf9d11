package com.paypal.here.activities.onboarding.cardreadermailer;

import android.content.Intent;

import com.paypal.here.R;
import com.paypal.here.activities.onboarding.settings.OnboardingSettingsController;

/**
 * The mailer as a step of native onboarding: once the reader is ordered or declined, the merchant
 * goes on to the user settings and from there to setup complete.
 */
public class AccountConfigCardReaderController extends CardReaderMailerController {

    @Override
    public void goToNextScreen() {
        startActivity(new Intent(this, OnboardingSettingsController.class));
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }
}

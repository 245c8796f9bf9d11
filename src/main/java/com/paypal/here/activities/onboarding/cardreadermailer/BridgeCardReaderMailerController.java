package com.paypal.here.activities.onboarding.cardreadermailer;

import android.content.Intent;

import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;

/**
 * The mailer as the web onboarding's "cardReader" page: afterwards the onboarding ends at setup
 * complete, as its "allDone" page does.
 */
public class BridgeCardReaderMailerController extends CardReaderMailerController {

    @Override
    public void goToNextScreen() {
        startActivity(new Intent(this, SetupCompleteController.class));
    }
}

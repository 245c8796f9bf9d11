/*
 * Onboarding version of the reader fulfillment flow. When fulfillment moves on, it opens the
 * setup-complete screen and closes itself, and it treats every back press as handled.
 */
package com.paypal.here.activities.onboarding.fulfillment;

import android.content.Intent;

import com.paypal.here.activities.fulfillment.FulfillmentController;
import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;

/**
 * Implementation of {@link com.paypal.here.activities.fulfillment.FulfillmentController} for Onboarding.
 */
public class OnboardingFulfillmentController extends FulfillmentController {

    @Override
    public void showNextPage( ) {
        Intent intent = new Intent(this, SetupCompleteController.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean handleGoBack() {
        // Always returns true, whatever the state of the screen.
        return true;
    }
}

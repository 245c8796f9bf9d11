/*
 * Hosts the payment tutorial on a fresh start by adding an EMVPaymentTutorialController to the
 * content area and handing it the launching intent's extras.
 */
package com.paypal.here.activities.emvtutorial.emvpaymenttutorial;

import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;
import com.paypal.here.activities.emvtutorial.emvpairingtutorial.EMVPairingTutorialController;

public class EMVPaymentTutorialActivity extends PPHActivity<EMVPaymentTutorialModel>
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing controller with its
        // arguments, so nothing more is added.
        if (savedInstanceState != null)
        {
            return;
        }
        final EMVPaymentTutorialController tutorialController = new EMVPaymentTutorialController();
        // The controller reads its chip-and-PIN flag from these arguments, so the intent must
        // carry extras; with none, getArguments in the controller returns null.
        tutorialController.setArguments(getIntent().getExtras());
        // The tag is the pairing controller's simple name, so a lookup of this fragment by tag
        // must use that name, not the payment controller's.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tutorialController, EMVPairingTutorialController.class.getSimpleName())
                .commit();
    }
}

/*
 * Hosts the pairing tutorial by placing a new EMVPairingTutorialController fragment in the
 * activity's content area on a fresh start.
 */
package com.paypal.here.activities.emvtutorial.emvpairingtutorial;

import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;

public class EMVPairingTutorialActivity extends PPHActivity<EMVPairingTutorial.Model>
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final EMVPairingTutorialController controller = new EMVPairingTutorialController();
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate tutorial over it.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, controller, EMVPairingTutorialController.class.getSimpleName()).commit();
        }
    }
}

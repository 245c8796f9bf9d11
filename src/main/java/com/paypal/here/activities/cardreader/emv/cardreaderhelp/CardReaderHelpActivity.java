/*
 * Hosts the help screen by placing a CardReaderHelpController fragment over the activity content,
 * passing along the calling activity's name from the launching intent.
 */
package com.paypal.here.activities.cardreader.emv.cardreaderhelp;

import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;

public class CardReaderHelpActivity extends PPHActivity<CardReaderHelpModel>
{

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String callingActivityName = getIntent().getStringExtra("callingactivityname");
        Bundle bundle = new Bundle();
        bundle.putString("callingactivityname", callingActivityName);
        CardReaderHelpController controller = new CardReaderHelpController();
        controller.setArguments(bundle);
        // Only on a first creation; after a recreation the fragment manager restores the fragment
        // itself, so adding again would stack a second copy.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager()
            .beginTransaction()
            .add(android.R.id.content, controller, CardReaderHelpController.class.getSimpleName())
            .commit();
        }
    }

}

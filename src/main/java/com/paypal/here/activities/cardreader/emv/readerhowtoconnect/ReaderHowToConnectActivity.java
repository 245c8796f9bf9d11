/*
 * Hosts the connection help screen. It copies the calling activity name extra into fragment
 * arguments and attaches the controller fragment as the whole content view.
 */
package com.paypal.here.activities.cardreader.emv.readerhowtoconnect;

import android.os.Bundle;

import com.paypal.here.activities.PPHActivity;

/**
 * Main activity for Reader How To Connect.
 *
 */

public class ReaderHowToConnectActivity extends PPHActivity<ReaderHowToConnectModel> {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        final String callingActivityName = getIntent().getStringExtra("callingactivityname");
        final Bundle args = new Bundle();
        args.putString("callingactivityname", callingActivityName);

        ReaderHowToConnectController controller = new ReaderHowToConnectController();
        controller.setArguments(args);
        // On recreation the fragment manager restores the earlier fragment by itself, so adding
        // only on first creation avoids stacking a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    controller, ReaderHowToConnectController.class.getSimpleName()).commit();
        }
    }
}

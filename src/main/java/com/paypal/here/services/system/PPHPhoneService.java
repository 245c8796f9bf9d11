package com.paypal.here.services.system;

import android.content.Context;

import com.paypal.here.services.phone.KBPhoneService;
import com.paypal.here.MyApp;

/**
 * Phone Service for PPHere.  In additional to default functionality, provides support for
 * fake server mode
 */
public class PPHPhoneService extends KBPhoneService {
    public PPHPhoneService(Context context) {
        super(context);
    }

    @Override
    public boolean isConnected() {

        // Fake-server mode reports a connection even without a network. Otherwise the platform
        // check decides.
        if (MyApp.isFakeServer()) {
            return true;
        }

        return super.isConnected();
    }
}

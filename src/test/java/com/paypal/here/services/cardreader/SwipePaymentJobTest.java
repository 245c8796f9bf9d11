package com.paypal.here.services.cardreader;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.signature.SignatureActivity;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: a card swiped while the payment screen waits for it (the debug build's simulated swipe, sent
 * as the app's own debug broadcast, as a developer sends it to the device); the customer signs for
 * it, unless the merchant has made signatures optional and the amount is below their threshold.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipePaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private static AppDriver swipe(AppDriver app) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.paypal.here.simulateswipe"));
        app.settle();
        return app;
    }

    @Test
    public void swipedCardIsSignedForUnlessSignaturesAreOptionalAndTheAmountIsBelowTheirThreshold() {
        AppDriver app = swipe(Checkout.charge("2000"));
        app.current(SignatureActivity.class);
        app.stroke(R.id.sdk_signature_pad);
        app.tap("Done");
        app.current(ReceiptOptionsActivity.class);
        assertEquals(asList("SWIPE 20.00 Paid signed"), Recorded.payments(Checkout.EMAIL));

        // Settings: signatures optional (in the US, asked for from $50 up)
        app.tap("No receipt");
        app.click(R.id.next_order);
        app.click(R.id.settings_ab_button);
        app.tap("Settings");
        app.click(R.id.signature);
        app.click(R.id.signature_settings_switch);
        app.back();
        app.back();
        app.current(ChargeActivity.class);

        swipe(Checkout.charge(app, "2000"));
        app.current(ReceiptOptionsActivity.class);
        app.tap("No receipt");
        app.click(R.id.next_order);
        swipe(Checkout.charge(app, "6000"));
        app.current(SignatureActivity.class);
        app.stroke(R.id.sdk_signature_pad);
        app.tap("Done");
        assertEquals(asList("SWIPE 20.00 Paid signed", "SWIPE 20.00 Paid", "SWIPE 60.00 Paid signed"),
                Recorded.payments(Checkout.EMAIL));
    }
}

package com.paypal.here.activities.manualentry;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: a card keyed in on the manual entry screen; a number that fails its check is refused there. */
@RunWith(RobolectricTestRunner.class)
public class KeyedCardPaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void keyedCardIsChargedAndABadNumberIsRefused() {
        AppDriver app = Checkout.charge("1800");
        app.tap("Card");
        app.current(ManualCCEntryController.class);
        app.tap("OK");

        Checkout.keyIn(app, "4111111111111112");
        assertFalse(app.view(R.id.ab_right_button).isEnabled());

        app.type(R.id.card_number_field, "4111111111111111");
        assertTrue(app.view(R.id.ab_right_button).isEnabled());
        app.tap("Next");

        app.current(ReceiptOptionsActivity.class);
        assertEquals(asList("KEY 18.00 Paid"), Recorded.payments(Checkout.EMAIL));
    }
}

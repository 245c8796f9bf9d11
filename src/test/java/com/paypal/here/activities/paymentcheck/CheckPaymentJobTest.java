package com.paypal.here.activities.paymentcheck;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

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

/** Job: a check payment from the charge screen, with a note, recorded by the server. */
@RunWith(RobolectricTestRunner.class)
public class CheckPaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void checkPaymentWithANoteIsRecorded() {
        AppDriver app = Checkout.charge("4000");
        app.tap("Check");
        app.current(PaymentCheckController.class);
        app.type(R.id.notes, "Check 1042");
        app.tap("Next");

        app.current(ReceiptOptionsActivity.class);
        assertEquals(asList("CHECK 40.00 MarkedAsPaid"), Recorded.payments(Checkout.EMAIL));
    }
}

/*
 * Runs one cash sale, and then a second sale whose Next button is clicked twice, against a local
 * server that is started before the test and stopped after it. Checkout.charge puts the amount on
 * the charge screen, and Recorded.payments lists the payments the server recorded for the checkout
 * account, each as a "method amount state" string.
 */
package com.paypal.here.activities.cash;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: a cash sale from the charge screen, the change due, the payment recorded, no receipt, next
 * order; and a next sale whose Next is tapped twice.
 */
@RunWith(RobolectricTestRunner.class)
public class CashPaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void cashTenderedGivesTheChangeAndThePaymentIsRecorded() {
        AppDriver app = Checkout.charge("1250");
        app.tap("Cash");
        app.current(PaymentCashController.class);
        app.type(R.id.cash_received, "1000");
        // Amounts are typed in cents: 1000 is $10.00, which is short of the $12.50 total, so no
        // change is due; 2000 is $20.00, which gives 20.00 − 12.50 = $7.50.
        assertEquals("Change due: $0.00", app.text(R.id.change));
        app.type(R.id.cash_received, "2000");
        assertEquals("Change due: $7.50", app.text(R.id.change));

        app.tap("Next");
        app.current(ReceiptOptionsActivity.class);
        // The payment is already recorded by the time the receipt options open.
        assertEquals(asList("CASH 12.50 MarkedAsPaid"), Recorded.payments(Checkout.EMAIL));

        app.tap("No receipt");
        app.current(ThankYouController.class);
        app.click(R.id.next_order);
        app.current(ChargeActivity.class);
        assertEquals("$0.00", app.text(R.id.total));

        // the next sale: Next tapped again while the payment is still on its way takes the cash once
        Checkout.charge(app, "1250");
        app.tap("Cash");
        app.type(R.id.cash_received, "2000");
        View next = app.view(R.id.ab_right_button);
        // Both clicks land before settle runs the queued work, so the second one arrives while the
        // first is still being handled.
        next.performClick();
        next.performClick();
        app.settle();
        app.tap("No receipt");
        app.current(ThankYouController.class);
        // Two entries across two sales mean that the double click recorded the second sale only
        // once.
        assertEquals(asList("CASH 12.50 MarkedAsPaid", "CASH 12.50 MarkedAsPaid"), Recorded.payments(Checkout.EMAIL));
        app.click(R.id.next_order);
        app.current(ChargeActivity.class);
        assertEquals("$0.00", app.text(R.id.total));
    }
}

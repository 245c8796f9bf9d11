/*
 * Runs check-in end to end against the local server through AppDriver. The merchant turns check-in
 * on, a helper checks a customer in over HTTP, and the merchant refreshes the list, picks the
 * customer and keys an amount. The first test charges within the limit, then keys an amount just
 * over it and expects a refusal dialog with no new recorded payment. The second test reads the
 * drawer's polling executor by reflection and expects it to terminate once logging out destroys
 * the charge screen.
 */
package com.paypal.here.activities.paypalcheckin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.login.LoginController;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Job: check-in turned on from the drawer, a customer checks in with their own app, the merchant
 * picks them and charges their tab; an amount above the check-in limit is refused. The drawer's
 * polling of the checked-in customers ends with the charge screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinPaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        new AppDriver().quit();
        LocalServer.stop();
    }

    /**
     * Keys an amount one keypad tap per digit; digits are entered as cents, so 2500 shows as
     * $25.00.
     */
    private static void key(AppDriver app, String digits) {
        for (char digit : digits.toCharArray()) {
            app.tap(String.valueOf(digit));
        }
    }

    @Test
    public void checkedInCustomerIsChargedWithinTheLimit() throws Exception {
        AppDriver app = Checkout.logIn();
        app.click(R.id.checkin_man);
        app.tap("Turn on check-in");
        Customer.checksIn("newshop@example.com", "password3", "LOCALUS00001");
        // The customer only appears after Refresh, so its row can be tapped only after this step.
        app.tap("Refresh");
        app.tap("Alex Reed");
        key(app, "2500");
        app.tap("Charge ALEX");
        assertEquals("$25.00", app.text(R.id.grand_total));
        app.tap("Charge");
        app.current(ReceiptOptionsActivity.class);
        assertEquals(asList("PAYPAL 25.00 Paid"), Recorded.payments(Checkout.EMAIL));

        // the limit is the merchant's largest card payment, $3,000.00
        app.tap("No receipt");
        app.click(R.id.next_order);
        // The customer checks in again before the second sale.
        Customer.checksIn("newshop@example.com", "password3", "LOCALUS00001");
        app.click(R.id.checkin_man);
        app.tap("Refresh");
        app.tap("Alex Reed");
        // Keyed as cents this is $3,000.01, one cent over the limit stated above, so charging must
        // bring up the limit dialog.
        key(app, "300001");
        app.tap("Charge ALEX");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals("Check-in limit exceeded", title.getText().toString());
        app.tap("OK");
        // The payment list is unchanged, so the refused charge recorded nothing.
        assertEquals(asList("PAYPAL 25.00 Paid"), Recorded.payments(Checkout.EMAIL));
    }

    @Test
    public void checkinPollingThreadEndsWithTheChargeScreen() throws Exception {
        AppDriver app = Checkout.logIn();
        ChargeActivity charge = app.current(ChargeActivity.class);
        app.click(R.id.checkin_man);
        app.tap("Turn on check-in");
        app.tap("Refresh");
        // Both the presenter and its executor are private fields read by name, so renaming either
        // one breaks this test.
        ScheduledThreadPoolExecutor polling = ReflectionHelpers.getField(
                ReflectionHelpers.getField(charge, "_checkInPresenter"), "_checkinScheduledExecutor");

        app.click(R.id.settings_ab_button);
        app.click(R.id.logout);
        app.tap(charge.getString(R.string.SignOutButton));
        app.current(LoginController.class);
        assertTrue(charge.isDestroyed());
        // awaitTermination is true only if the executor has shut down and its tasks have finished
        // within five seconds.
        assertTrue(polling.awaitTermination(5, TimeUnit.SECONDS));
    }
}

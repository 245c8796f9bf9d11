/*
 * Checks withdrawing funds to the bank from Sales activity: an amount over the balance is refused
 * with a message, and a smaller one is confirmed, completed and taken off the balance. A $3.25
 * card sale is first recorded on the local server, after which the test expects the balance to
 * read $253.16.
 */
package com.paypal.here.activities.transfer;

import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.salesactivity.SalesActivityController;
import com.paypal.here.activities.transfercomplete.TransferCompleteController;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Funds withdrawn to the merchant's bank from Sales activity: more than the balance is refused, then the transfer is analyzed and made. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TransferFundsControllerTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void balanceGoesToTheBankUpToWhatIsThere() throws Exception {
        PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD).paid("Scone", "3.25", "CreditCard");
        AppDriver app = PastSales.openSalesActivity();
        assertEquals("$253.16", app.text(R.id.balance));

        app.click(R.id.transfer_funds);
        app.current(TransferFundsController.class);
        // "25317" is read as cents, giving $253.17, one cent over the $253.16 balance, so the
        // transfer is refused.
        app.type(R.id.amount, "25317");
        app.click(R.id.ab_right_button);
        assertEquals("This amount is more than you can transfer.", app.text(R.id.message));
        app.click(R.id.positiveBtn);
        // "5000" is $50.00, within the balance, and it leads to the confirmation dialog.
        app.type(R.id.amount, "5000");
        app.click(R.id.ab_right_button);
        assertEquals("Confirm transfer", app.text(R.id.title));
        app.click(R.id.positiveBtn);

        app.current(TransferCompleteController.class);
        assertEquals("$50.00 is on its way to your bank account 6789.", app.text(R.id.transfer_complete));
        app.click(R.id.done);
        app.current(SalesActivityController.class);
        // 253.16 − 50.00 = 203.16, so the completed transfer comes off the balance shown.
        assertEquals("$203.16", app.text(R.id.balance));
    }
}

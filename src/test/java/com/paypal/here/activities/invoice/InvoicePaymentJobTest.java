/*
 * Charges an amount and sends it as an invoice, first with a malformed e-mail that keeps the send
 * screen open, then with a valid one. The local server's record of invoices is then checked, and
 * the sale is found under Pending in sales history with the customer's name.
 */
package com.paypal.here.activities.invoice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.salesdetails.SalesDetailsController;
import com.paypal.here.activities.saleshistory.SalesHistoryActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.activities.thankyou.ThankYouController;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the cart emailed to the customer as an invoice; it waits under Pending in sales history. */
@RunWith(RobolectricTestRunner.class)
public class InvoicePaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void emailedInvoiceIsSentAndPending() {
        // The amount is typed as digits; "4500" is recorded as 45.00 and listed as "$45.00" below.
        AppDriver app = Checkout.charge("4500");
        app.tap("Invoice");
        app.current(SendInvoiceController.class);
        app.type(R.id.first_name, "Dana");
        app.type(R.id.last_name, "Fox");
        app.type(R.id.email, "dana@example");
        app.tap("Send");
        // The address without a domain ending is refused on this screen, so no invoice is sent
        // yet.
        app.current(SendInvoiceController.class);
        app.type(R.id.email, "dana@example.com");
        app.tap("Send");

        app.current(ThankYouController.class);
        // Each recorded invoice reads as number, status, amount and recipient; exactly one means
        // the refused first attempt sent nothing.
        assertEquals(asList("0001 Sent 45.00 dana@example.com"), Recorded.invoices(Checkout.EMAIL));
        app.click(R.id.next_order);
        app.click(R.id.settings_ab_button);
        app.tap("Sales activity");
        app.click(R.id.sales_history);
        app.current(SalesHistoryActivity.class);
        // The invoice is only listed under the Pending tab, so it must be chosen before the sale
        // can be tapped.
        app.tap("Pending");
        app.tap("$45.00");
        app.current(SalesDetailsController.class);
        assertEquals("Pending", app.text(R.id.status));
        assertEquals("Dana Fox", app.text(R.id.customer_info_button));
    }
}

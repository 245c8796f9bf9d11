/*
 * Runs three actions on seeded sales from their details screens: canceling a pending invoice,
 * deleting a saved sale, and paying another saved sale in cash from the charge screen. After each
 * action, the screen and the server's record of invoices are checked. The Recorded.invoices
 * strings read as number, status, total and buyer.
 */
package com.paypal.here.activities.salesdetails;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.cash.PaymentCashController;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.saleshistory.SalesHistoryActivity;
import com.paypal.here.activities.thankyou.ThankYouController;

import java.util.Collections;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From a sale's details: a sent invoice canceled, a saved sale deleted, another reopened on the charge screen and paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SalesDetailsInvoiceActionsTest {

    /**
     * The local server must be up before the sales are seeded and the app opens.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void invoiceIsCanceledSavedSaleDeletedAndAnotherTakenToPayment() throws Exception {
        // Seeded in this order, the invoices are numbered 0001 for Cake, 0002 for Muffin and 0003
        // for Bagel.
        PastSales past = PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD);
        past.pending("Cake", "30.00", "buyer@example.com");
        past.saved("Muffin", "2.75");
        past.saved("Bagel", "1.50");
        AppDriver app = PastSales.openSalesActivity();
        app.tap("Sales history");

        app.tap("Pending");
        app.tap("$30.00");
        // Canceling passes through two dialogs, each answered with its positive button, before the
        // history screen returns.
        app.click(R.id.cancel_request_button);
        app.click(R.id.positiveBtn);
        app.click(R.id.positiveBtn);
        app.current(SalesHistoryActivity.class);
        // With the only pending invoice canceled, the Pending tab lists nothing.
        assertEquals(Collections.emptyList(), app.texts(R.id.invoice_amount));

        app.tap("Saved");
        app.tap("$2.75");
        app.click(R.id.delete_button);
        app.click(R.id.positiveBtn);
        app.click(R.id.positiveBtn);
        app.current(SalesHistoryActivity.class);
        // Only Bagel is left. Its one amount fills two invoice_amount views, as each listed sale
        // does in these tabs.
        assertEquals(asList("$1.50", "$1.50"), app.texts(R.id.invoice_amount));
        // Invoice 0002 is gone from the server, while 0001 is kept with Canceled status.
        assertEquals(asList("0001 Canceled 30.00 buyer@example.com", "0003 Draft 1.50"), Recorded.invoices(MerchantSession.EMAIL));

        app.tap("$1.50");
        // Take payment, labelled Charge, opens the charge screen loaded with the saved sale's
        // total.
        app.click(R.id.take_payment_button);
        app.current(ChargeActivity.class);
        assertEquals("$1.50", app.text(R.id.total));
        app.tap("Charge");
        app.tap("Cash");
        app.current(PaymentCashController.class);
        // Cash received is typed in cents: 200 is $2.00 given for the $1.50 sale.
        app.type(R.id.cash_received, "200");
        app.tap("Next");
        app.tap("No receipt");
        app.current(ThankYouController.class);
        // the saved sale itself is paid, no new one is made
        assertEquals(asList("0001 Canceled 30.00 buyer@example.com", "0003 MarkedAsPaid 1.50"), Recorded.invoices(MerchantSession.EMAIL));
    }
}

package com.paypal.here.activities.paymentcheck;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.activities.printer.PrinterOutputSimulatorActivity;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.here.services.printing.PrintingService;
import com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt.SendReceiptActivity;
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

/**
 * Job: a check payment from the charge screen, with a note, recorded by the server; its receipt
 * printed (on the debug build's printer simulator) and emailed (an address that fails the check is
 * not sent).
 */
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
        MyApp.getApplicationServices().appConfigurationContext.setPrinterSimulator(PrintingService.PrinterType.INCROSS);
        AppDriver app = Checkout.charge("4000");
        app.tap("Check");
        app.current(PaymentCheckController.class);
        app.type(R.id.notes, "Check 1042");
        app.tap("Next");

        app.current(ReceiptOptionsActivity.class);
        assertEquals(asList("CHECK 40.00 MarkedAsPaid"), Recorded.payments(Checkout.EMAIL));

        app.tap("Print");
        app.current(PrinterOutputSimulatorActivity.class);
        String printed = app.text(R.id.printer_simulator_text);
        assertTrue(printed, printed.contains("\nCheck\n") && printed.contains("\nTotal                   $40.00\n"));
        // a merchant who has not filled in business info: its parts are left out, not printed as "null"
        assertFalse(printed, printed.contains("null"));
        app.back();
        app.tap("Email");
        app.current(SendReceiptActivity.class);
        app.type(R.id.send_location, "pat@");
        assertFalse(app.view(R.id.ab_right_button).isEnabled());
        app.type(R.id.send_location, "pat@example.com");
        app.click(R.id.ab_right_button);
        app.current(ThankYouController.class);
        assertEquals(asList("0001: pat@example.com"), Recorded.receipts(Checkout.EMAIL));
    }
}

package com.paypal.here.activities.printer;

import static org.junit.Assert.assertTrue;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.cardreader.CardReaderJobsTest;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The debug build's printer simulator, switched on in the debug screen, prints a sale's receipt on
 * its output screen. In a class of its own: the payment SDK keeps its active invoice in static
 * fields, so a log-in earlier in the same JVM would leave that invoice on the charge screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterSimulatorJobTest {
    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void printerSimulatorShowsTheReceiptOfASale() {
        AppDriver app = Checkout.logIn();
        app.click(R.id.settings_ab_button);
        app.tap("Support");
        app.draw(CardReaderJobsTest.DEBUG_GESTURE);
        app.tap("Printer simulator");
        app.back();
        app.back();
        app.current(ChargeActivity.class);
        Checkout.charge(app, "1250");
        app.tap("Cash");
        app.type(R.id.cash_received, "2000");
        app.tap("Next");
        app.tap("Print");
        app.current(PrinterOutputSimulatorActivity.class);
        String receipt = app.text(R.id.printer_simulator_text);
        assertTrue(receipt, receipt.contains("Corner Coffee") && receipt.contains("$12.50"));
    }
}

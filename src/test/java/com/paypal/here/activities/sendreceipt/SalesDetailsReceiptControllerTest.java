/*
 * Resends a paid cash sale's receipt from its details screen, by email and then by text, and
 * prints it. The printer simulator type is set before the app opens, so printing goes to the
 * simulator screen whose text is checked. The server records each receipt sent, and the two sends
 * are compared in order.
 */
package com.paypal.here.activities.sendreceipt;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.printer.PrinterOutputSimulatorActivity;
import com.paypal.here.activities.salesdetails.SalesDetailsController;
import com.paypal.here.services.printing.PrintingService;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A sale's receipt sent again from its details, by email or text, and printed (on the debug build's printer simulator). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SalesDetailsReceiptControllerTest {

    /**
     * The local server must be running before the sale is seeded, since PastSales posts it there.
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
    public void receiptGoesByEmailOrTextAndIsPrinted() throws Exception {
        // This single seeded sale becomes invoice 0001, the number the recorded receipts carry.
        PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD).paid("Latte", "4.50", "Cash");
        // The simulator is chosen here, so the print button later opens the simulator screen
        // instead of looking for a printer.
        MyApp.getApplicationServices().appConfigurationContext.setPrinterSimulator(PrintingService.PrinterType.INCROSS);
        AppDriver app = PastSales.openSalesActivity();
        app.tap("Sales history");
        app.tap("$4.50");

        app.click(R.id.send_receipt_button);
        app.tap("Email");
        app.current(SalesDetailsReceiptController.class);
        // "pat@" is not a valid address, so the send button stays disabled.
        app.type(R.id.send_location, "pat@");
        assertFalse(app.view(R.id.ab_right_button).isEnabled());
        // The keyboard's Send action is used because the button is disabled. Settle lets the
        // validation run and show its toast.
        app.<TextView>view(R.id.send_location).onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.settle();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // A valid address enables the send button, and sending returns to the details screen.
        app.type(R.id.send_location, "pat@example.com");
        app.click(R.id.ab_right_button);
        app.current(SalesDetailsController.class);

        app.click(R.id.send_receipt_button);
        app.tap("Text");
        // Ten digits are typed, and the server records them with a +1- prefix.
        app.type(R.id.send_location, "4085550123");
        app.click(R.id.ab_right_button);
        app.current(SalesDetailsController.class);
        // Receipts are recorded as invoice number and destination, in the order they were sent.
        assertEquals(asList("0001: pat@example.com", "0001: +1-4085550123"), Recorded.receipts(MerchantSession.EMAIL));

        // Printing opens the simulator screen, which holds the printed text.
        app.click(R.id.print_receipt_button);
        app.current(PrinterOutputSimulatorActivity.class);
        String printed = app.text(R.id.printer_simulator_text);
        // the item and its price on one line of the printer's 30 columns
        assertTrue(printed, printed.contains("\n1 x Latte                $4.50\n"));
    }
}

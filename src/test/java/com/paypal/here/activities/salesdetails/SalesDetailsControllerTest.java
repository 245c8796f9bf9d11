/*
 * Opens the details of a paid cash sale, a paid card sale, a saved sale and a pending sale, and
 * checks what each shows. The helpers read the action buttons' labels by testing which button ids
 * are present on screen, because each state shows a different set.
 */
package com.paypal.here.activities.salesdetails;

import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;

import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A sale's details from the sales history: what was sold, how it was paid, and the buttons its state allows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SalesDetailsControllerTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /**
     * A send-receipt button marks a paid sale, whose buttons are Receipt and Refund. Without it,
     * the sale is unpaid and the other helper decides.
     */
    private static List<String> buttons(AppDriver app) {
        return app.texts(R.id.send_receipt_button).isEmpty() ? buttonsOfUnpaid(app)
                : Arrays.asList(app.text(R.id.send_receipt_button), app.text(R.id.refund_button));
    }

    /**
     * A pending sale shows only its cancel button. A saved sale shows take-payment and delete
     * instead, labelled Charge and Delete.
     */
    private static List<String> buttonsOfUnpaid(AppDriver app) {
        return app.texts(R.id.cancel_request_button).isEmpty()
                ? Arrays.asList(app.text(R.id.take_payment_button), app.text(R.id.delete_button))
                : app.texts(R.id.cancel_request_button);
    }

    @Test
    public void paidSavedAndPendingSalesShowTheirPaymentAndButtons() throws Exception {
        PastSales past = PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD);
        // One sale is seeded per state, so each details screen can be reached once.
        past.paid("Latte", "4.50", "Cash");
        past.paid("Scone", "3.25", "CreditCard");
        past.saved("Muffin", "2.75");
        past.pending("Cake", "30.00", "buyer@example.com");
        AppDriver app = PastSales.openSalesActivity();
        app.tap("Sales history");

        // Paid sales are tapped without changing tab, while the saved and pending sales need their
        // own tabs first.
        app.tap("$4.50");
        app.current(SalesDetailsController.class);
        assertEquals(Arrays.asList("Latte"), app.texts(R.id.product_name));
        assertEquals("$4.50", app.text(R.id.total));
        assertEquals("Paid", app.text(R.id.status));
        assertEquals("Cash", app.text(R.id.type));
        assertEquals(Arrays.asList("Receipt", "Refund"), buttons(app));
        app.back();

        app.tap("$3.25");
        // A keyed card sale shows its brand, last digits and how it was entered, instead of a
        // plain type.
        assertEquals("Visa ending in 1111 (keyed)", app.text(R.id.details));
        assertEquals(Arrays.asList("Receipt", "Refund"), buttons(app));
        app.back();

        // Back returns to the history, where the tab is switched before the next sale is picked.
        app.tap("Saved");
        app.tap("$2.75");
        assertEquals("Saved", app.text(R.id.status));
        assertEquals(Arrays.asList("Charge", "Delete"), buttons(app));
        app.back();

        app.tap("Pending");
        app.tap("$30.00");
        assertEquals("Pending", app.text(R.id.status));
        assertEquals(Arrays.asList("Cancel invoice"), buttons(app));
    }
}

/*
 * Tests adding a customer on two paths, using a past sale seeded on the local server and a cash
 * sale made during the test. The enter helper fills in and submits the customer form, and the
 * caller then checks which screen follows. At the end the test reads the customers the server
 * stored, keyed by invoice number.
 */
package com.paypal.here.activities.customerinfo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.PastSales;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.salesdetails.SalesDetailsController;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.activities.thankyou.ThankYouController;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A customer added to a sale from its details and to a new sale from the thank-you screen, saved with each invoice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CustomerInfoControllerTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /**
     * Requires the customer screen to be open. It submits with the action bar's right button, and
     * the caller then checks whether the form was accepted.
     */
    private static void enter(AppDriver app, String first, String last, String email) {
        app.current(CustomerInfoController.class);
        app.type(R.id.first_name, first);
        app.type(R.id.last_name, last);
        app.type(R.id.email, email);
        app.click(R.id.ab_right_button);
    }

    @Test
    public void customerIsSavedWithThePastSaleAndWithTheNewOne() throws Exception {
        // Seeded before the app opens, so the sales history already lists this sale as $3.25.
        PastSales.of(MerchantSession.EMAIL, MerchantSession.PASSWORD).paid("Scone", "3.25", "CreditCard");
        AppDriver app = PastSales.openSalesActivity();
        app.tap("Sales history");
        app.tap("$3.25");
        app.click(R.id.customer_info_button);
        // the merchant's own address is not a customer's
        enter(app, "Sam", "Rivera", MerchantSession.EMAIL);
        // The merchant's own address was refused, so the form stays open for a second entry.
        app.current(CustomerInfoController.class);
        enter(app, "Sam", "Rivera", "sam@example.com");
        // An accepted entry returns to the sale's details, whose button now shows the customer's
        // name.
        app.current(SalesDetailsController.class);
        assertEquals("Sam Rivera", app.text(R.id.customer_info_button));

        // Three steps back, from sale details through the history to the charge screen.
        app.back();
        app.back();
        app.back();
        app.current(ChargeActivity.class);
        Checkout.charge(app, "1250");
        app.tap("Cash");
        // Cash received equals the charge, so the sale is paid exactly.
        app.type(R.id.cash_received, "1250");
        app.tap("Next");
        app.tap("No receipt");
        app.click(R.id.add_customer_info);
        enter(app, "Ana", "Cruz", "ana@example.com");
        app.current(ThankYouController.class);
        // Invoice 0001 is the seeded sale and 0002 the new cash sale, and each keeps only its own
        // customer.
        assertEquals(asList("0001: Sam Rivera sam@example.com", "0002: Ana Cruz ana@example.com"),
                Recorded.customers(MerchantSession.EMAIL));
    }
}

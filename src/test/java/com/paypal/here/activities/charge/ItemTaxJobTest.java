package com.paypal.here.activities.charge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.editItemTax.EditItemTaxActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: change a cart item's tax from the cart's tax row, among the merchant's tax rates
 * (StoredCatalog's Sales tax 8.25% and Food 5%). On a phone whose screen shows the whole keypad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ItemTaxJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /**
     * Coffee 3.00 and Muffin 2.50 at 8.25%: tax 0.25 + 0.21. Cancel keeps the rates; Done with
     * Muffin at Food 5% makes its tax 0.125 -> 0.13, so 0.38, and the total 5.88.
     */
    @Test
    public void anItemsNewTaxRateChangesTheTax() throws Exception {
        AppDriver app = StoredCatalog.logIn();
        app.click(R.id.products_mode);
        app.tap("Coffee");
        app.tap("Muffin");
        String tax = app.current().getString(R.string.Tax);

        app.tap(tax);
        app.current(EditItemTaxActivity.class);
        assertEquals(asList("Muffin", "Coffee"), app.texts(R.id.spinner_label));
        app.select(R.id.spinner, "Food (5%)");
        app.tap(app.current().getString(R.string.Cancel));
        assertEquals(asList("($0.00)", "$0.46"), app.texts(R.id.amount));

        app.tap(tax);
        app.select(R.id.spinner, "Food (5%)");
        app.tap(app.current().getString(R.string.Done));
        app.current(ChargeActivity.class);
        assertEquals(asList("($0.00)", "$0.38"), app.texts(R.id.amount));
        assertEquals("$5.88", app.text(R.id.total));

        // the invoice on the server comes to what the cart shows
        app.tap("Charge");
        app.tap("Cash");
        app.type(R.id.cash_received, "1000");
        app.tap("Next");
        assertEquals(asList("0001 MarkedAsPaid 5.88"), Recorded.invoices(Checkout.EMAIL));
    }
}

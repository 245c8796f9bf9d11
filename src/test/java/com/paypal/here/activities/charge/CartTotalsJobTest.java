package com.paypal.here.activities.charge;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.activities.tipordiscount.EnterDiscountController;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: apply a discount to the cart (discounts are on in StoredCatalog's settings), and the
 * worked example of the cart's totals: Coffee 3.00 and Muffin 2.50 at Sales tax 8.25% (added to
 * the prices), then 10% off. On a phone whose screen shows the whole keypad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CartTotalsJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /**
     * By hand: subtotal 3.00 + 2.50 = 5.50. Tax is rounded per line: 3.00 x 0.0825 = 0.2475 ->
     * 0.25, 2.50 x 0.0825 = 0.20625 -> 0.21, so 0.46 (not 5.50 x 0.0825 = 0.45) and the total is
     * 5.96. The 10% discount is 0.55; tax comes after it, on each line less its share of the
     * discount (3.00 / 5.50 of 0.55 = 0.30, and 0.25): 2.70 x 0.0825 = 0.22275 -> 0.22 and
     * 2.25 x 0.0825 = 0.185625 -> 0.19, so 0.41, and the total is 5.50 - 0.55 + 0.41 = 5.36,
     * which is what the cash payment takes and what the sale's details show.
     */
    @Test
    public void twoItemsATaxRateAndADiscountMakeTheTotal() throws Exception {
        AppDriver app = StoredCatalog.logIn();
        app.click(R.id.products_mode);
        app.tap("Coffee");
        app.tap("Muffin");
        assertEquals(asList("Muffin $2.50 1", "Coffee $3.00 1"), app.rows(R.id.charge_list).subList(0, 2));
        // the discount's row and the tax's
        assertEquals(asList("($0.00)", "$0.46"), app.texts(R.id.amount));
        assertEquals("$5.96", app.text(R.id.total));

        app.tap(app.current().getString(R.string.Discount));
        app.current(EnterDiscountController.class);
        app.click(R.id.percent_swap_button);
        app.type(R.id.dollar_tip, "10");
        app.done(R.id.dollar_tip);
        assertEquals(asList("($0.55)", "$0.41"), app.texts(R.id.amount));
        assertEquals("$5.36", app.text(R.id.total));

        app.tap("Charge");
        app.tap("Cash");
        app.type(R.id.cash_received, "1000");
        app.tap("Next");
        assertEquals(asList("CASH 5.36 MarkedAsPaid"), Recorded.payments(Checkout.EMAIL));

        // the sale's details, from the invoice the server stored
        app.tap("No receipt");
        app.click(R.id.next_order);
        app.click(R.id.settings_ab_button);
        app.tap(app.current().getString(R.string.Menu_sales_activity));
        app.tap("$5.36");
        assertEquals(asList("$5.50", "$0.55", "$0.41", "$5.36"),
                asList(app.text(R.id.subtotal), app.text(R.id.discount), app.text(R.id.tax), app.text(R.id.total)));
    }
}

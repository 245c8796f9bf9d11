package com.paypal.here.activities.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job: clear the order, from the cart's Clear sale row with its confirm dialog, or at once with a
 * long press on the keypad's Delete. On a phone whose screen shows the whole keypad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ClearOrderJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private static void key(AppDriver app, String digits) {
        for (char digit : digits.toCharArray()) {
            app.tap(String.valueOf(digit));
        }
    }

    @Test
    public void longPressOnDeleteClearsAtOnceAndClearSaleAsksFirst() {
        AppDriver app = Checkout.logIn();
        key(app, "500");
        app.click(R.id.button_add);
        key(app, "250");
        assertEquals("$7.50", app.text(R.id.total));
        app.longClick(R.id.button_delete);
        assertTrue(app.dialogs().isEmpty());
        assertEquals("$0.00", app.text(R.id.total));

        // the keypad goes on with a new sale; Back closes it, and the cart offers Clear sale
        key(app, "700");
        app.click(R.id.button_add);
        app.back();
        String clearSale = app.current().getString(R.string.clear_sale);
        app.tap(clearSale);
        app.tap(app.current().getString(R.string.No));
        assertEquals("$7.00", app.text(R.id.total));
        app.tap(clearSale);
        app.tap(app.current().getString(R.string.Yes));
        assertEquals("$0.00", app.text(R.id.total));
        assertEquals("0 items", app.text(R.id.total_message));
    }
}

package com.paypal.here.activities.charge;

import static org.junit.Assert.assertEquals;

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
 * Job: key in an amount on the charge screen's keypad or calculator; the cart total follows. On a
 * phone whose screen shows the whole keypad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class KeyInAmountJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private static void press(AppDriver app, String... keys) {
        for (String key : keys) {
            app.tap(key);
        }
    }

    /**
     * Keypad digits come in from the right (1, 2, 5, 0 is $12.50) and Delete takes the last one
     * back; the calculator computes its expression (2 x 7.5 = 15) and adds it as a line.
     */
    @Test
    public void keypadAndCalculatorAmountsMakeTheTotal() {
        AppDriver app = Checkout.logIn();
        press(app, "1", "2", "5", "0");
        assertEquals("$12.50", app.text(R.id.total));
        app.click(R.id.button_add);

        app.click(R.id.calculator_mode);
        press(app, "2", "\u00D7", "7", ".", "5");
        assertEquals("$27.50", app.text(R.id.total));
        app.click(R.id.cal_button_add);

        app.click(R.id.numpad_mode);
        press(app, "4", "5");
        assertEquals("$27.95", app.text(R.id.total));
        app.click(R.id.button_delete);
        assertEquals("$27.54", app.text(R.id.total));
        assertEquals("3 items", app.text(R.id.total_message));
    }
}

/*
 * Checks that the discounts switch in settings adds a Discount row to the cart. Each check adds a
 * $5.00 item, flings the cart list to its end and looks for the label taken from the app's own
 * string resource. The setting is also checked after logging in again.
 */
package com.paypal.here.activities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a phone tall enough to show the whole keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DiscountSettingJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /**
     * Each call flips the switch instead of setting it, so a second call turns discounts back off.
     */
    private static void switchDiscounts(AppDriver app) {
        MerchantSession.openSettings(app);
        app.click(R.id.discount_switch);
        app.back();
    }

    /** Keys $5.00 in and adds it to the cart. */
    private static void addFive(AppDriver app) {
        // The keypad digits 5, 0, 0 key in $5.00, in cents as on the charge screen.
        app.tap("5");
        app.tap("0");
        app.tap("0");
        app.click(R.id.button_add);
    }

    /** Swipes the cart up to its last rows, and whether they show the discount. */
    private static boolean showsDiscount(AppDriver app) {
        // The list is flung to its end before looking, so the check reads the cart's last rows.
        app.fling(R.id.charge_list);
        return app.shows(app.current().getString(R.string.Discount));
    }

    @Test
    public void theCartShowsTheDiscountRowWhileDiscountsAreOnAndAtTheNextLogIn() {
        AppDriver app = MerchantSession.logIn();
        addFive(app);
        assertFalse(showsDiscount(app));

        switchDiscounts(app);
        assertTrue(showsDiscount(app));

        // After logging in again, a fresh item still shows the row, so the setting outlives the
        // session.
        MerchantSession.logInAgain(app);
        addFive(app);
        assertTrue(showsDiscount(app));
        // This is the second flip, which switches discounts off again.
        switchDiscounts(app);
        assertFalse(showsDiscount(app));
    }
}

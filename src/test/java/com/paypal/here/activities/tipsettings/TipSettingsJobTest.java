/*
 * Checks three things about tip settings: flat amounts hold after a second log-in and are offered
 * on the tip screen for a keyed card; turning tipping on or off is recorded by the server for a
 * checked-in location; a percentage typed with a decimal comma is kept. Tests run on an 800dp-high
 * screen. Setup starts the local server, and teardown quits a new AppDriver before stopping the
 * server. typeTip touches a tip field before typing digits into it.
 */
package com.paypal.here.activities.tipsettings;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.activities.tip.AddTipController;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a phone tall enough to show the whole keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TipSettingsJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // The driver is quit first, while the server is still running.
        new AppDriver().quit();
        LocalServer.stop();
    }

    private static void typeTip(AppDriver app, int field, String digits) {
        app.touch(field);
        app.type(field, digits);
    }

    @Test
    public void flatTipsHoldAtTheNextLogInAndAreOfferedForACard() {
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        app.click(R.id.tipping);
        app.current(TipSettingsActivity.class);
        app.click(R.id.tip_on_btn);
        app.click(R.id.flat_amount_btn);
        // The digits are cents: "100", "200" and "500" come back as $1.00, $2.00 and $5.00.
        typeTip(app, R.id.tip_amount1_value, "100");
        typeTip(app, R.id.tip_amount2_value, "200");
        typeTip(app, R.id.tip_amount3_value, "500");
        app.back();
        assertEquals(app.current().getString(R.string.On), app.text(R.id.tipping_enabled));
        app.back();

        MerchantSession.logInAgain(app);
        MerchantSession.openSettings(app);
        assertEquals(app.current().getString(R.string.On), app.text(R.id.tipping_enabled));
        app.click(R.id.tipping);
        assertTrue(((CompoundButton) app.view(R.id.tip_on_btn)).isChecked());
        assertTrue(((CompoundButton) app.view(R.id.flat_amount_btn)).isChecked());
        assertEquals("$1.00 $2.00 $5.00", app.text(R.id.tip_amount1_value) + " " + app.text(R.id.tip_amount2_value)
                + " " + app.text(R.id.tip_amount3_value));
        app.back();
        app.back();

        // a keyed card offers them before it is charged
        Checkout.charge(app, "1000");
        app.tap("Card");
        app.tap("OK");
        // The card number is keyed in by hand, and Next leads to the tip screen, where the three
        // saved amounts must show.
        Checkout.keyIn(app, "4111111111111111");
        app.tap("Next");
        app.current(AddTipController.class);
        assertEquals("$1.00 $2.00 $5.00", app.text(R.id.tip1) + " " + app.text(R.id.tip2) + " " + app.text(R.id.tip3));
    }

    /** A checked-in merchant's location offers tips while tipping is on, and none once it is off. */
    @Test
    public void tippingOnOrOffGoesToTheCheckInLocation() {
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        app.click(R.id.checkin);
        // Checking in gives the merchant a location, and the tipping switch is then reported to
        // the server as a gratuity type.
        app.click(R.id.btn_checkin);
        app.back();
        app.click(R.id.tipping);
        app.click(R.id.tip_on_btn);
        // Switching tipping on records STANDARD as the only entry.
        assertEquals(asList("STANDARD"), Recorded.gratuityTypes(Checkout.EMAIL));
        // The second tap switches tipping off, and the recorded list is then a single NONE.
        app.click(R.id.tip_on_btn);
        assertEquals(asList("NONE"), Recorded.gratuityTypes(Checkout.EMAIL));
    }

    @Test
    public void percentTipsTakeADecimalComma() {
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        app.click(R.id.tipping);
        app.click(R.id.tip_on_btn);
        app.click(R.id.percentage_btn);
        // "12,5" uses a comma as the decimal mark; after Settings is left and tipping reopened,
        // the field reads 12.5 with a point.
        typeTip(app, R.id.tip_amount1_value, "12,5");
        app.back();
        app.click(R.id.tipping);
        assertEquals("12.5", app.text(R.id.tip_amount1_value));
    }
}

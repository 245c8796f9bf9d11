/*
 * Tests the check-in setting against a local server that each test starts before it runs and stops
 * afterwards, so the log-in inside the test can reach it. The test switches check-in on and off
 * from settings and, after each switch, reads the one location record the server keeps for the
 * merchant, whose state flips between open and closed. It then logs in again to show that an open
 * check-in is restored until it is switched off.
 */
package com.paypal.here.activities.checkinsettings;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckinSettingsJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void checkInAtTheDevicesPlaceHoldsAtTheNextLogInUntilCheckOut() {
        // the phone has a location fix (Checkout puts it at 37.3382,-121.8863)
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        app.click(R.id.checkin);
        // Fails unless the settings click opened the check-in screen, so the later clicks land on
        // its button.
        app.current(CheckinSettingsController.class);
        app.click(R.id.btn_checkin);
        assertEquals(asList("open 37.3382,-121.8863 Corner Coffee"), Recorded.locations(Checkout.EMAIL));
        // Visiting How it works and coming back must leave the open state alone, so the next click
        // closes it rather than reopening it.
        app.click(R.id.how_it_works);
        app.current(HowItWorks.class);
        app.back();
        app.click(R.id.btn_checkin);
        assertEquals(asList("closed 37.3382,-121.8863 Corner Coffee"), Recorded.locations(Checkout.EMAIL));
        app.click(R.id.btn_checkin);
        assertEquals(asList("open 37.3382,-121.8863 Corner Coffee"), Recorded.locations(Checkout.EMAIL));
        // Back on settings the row summarises the last state, open here, as On.
        app.back();
        assertEquals(app.current().getString(R.string.On), app.text(R.id.checkin_enabled));
        app.back();

        // A fresh log-in must reload check-in from the server, since nothing on screen carries it
        // over.
        MerchantSession.logInAgain(app);
        MerchantSession.openSettings(app);
        assertEquals(app.current().getString(R.string.On), app.text(R.id.checkin_enabled));
        app.click(R.id.checkin);
        // The switch comes back checked because the record was left open before the new log-in.
        assertTrue(((CompoundButton) app.view(R.id.btn_checkin)).isChecked());
        app.click(R.id.btn_checkin);
        assertEquals(asList("closed 37.3382,-121.8863 Corner Coffee"), Recorded.locations(Checkout.EMAIL));
        app.back();
        // After the final close the summary row turns to Off.
        assertEquals(app.current().getString(R.string.Off), app.text(R.id.checkin_enabled));
    }
}

package com.paypal.here.activities.selectpaymentmethod;

import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.cardreader.CardReaderJobsTest;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: a card payment on the app's emulated Bluetooth chip reader, as far as it goes here: the
 * payment screen tells that the connected reader is ready for the card, and follows the reader's
 * state. (The emulated reader has no card to present: inserting, tapping and the chip's approval
 * take the reader device itself.)
 */
@RunWith(RobolectricTestRunner.class)
public class EmvPaymentJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void paymentScreenTellsTheEmulatedReaderIsReady() {
        AppDriver app = new AppDriver();
        Checkout.locate();
        CardReaderJobsTest.logInWithEmulatedReader(app);
        app.click(R.id.settings_ab_button);
        app.tap("Card readers");
        app.click(R.id.bluetooth_connect_layout);
        app.click(R.id.activate_reader);
        app.back();
        app.back();

        // an M000 reader: chip and swipe, no contactless
        Checkout.charge(app, "2000");
        assertEquals(message(app, R.string.card_notification_m003_ready), app.text(R.id.card_reader_notification));
        // the simulator's panel: the reader's battery runs low, then it disconnects
        app.tap("Low battery");
        assertEquals(message(app, R.string.card_reader_battery_low_message), app.text(R.id.card_reader_notification));
        app.tap("Disconnect");
        assertEquals(message(app, R.string.card_reader_connect_card_reader), app.text(R.id.card_reader_notification));
    }

    private static String message(AppDriver app, int id) {
        return app.current().getString(id);
    }
}

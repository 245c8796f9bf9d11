package com.paypal.here.activities.selectpaymentmethod;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.cardreader.CardReaderJobsTest;
import com.paypal.here.activities.thankyou.ThankYouController;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;

import java.io.IOException;
import java.time.Duration;

import localserver.LocalServer;
import localserver.Recorded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import reader.ChipReader;

/**
 * Job: chip and contactless payments on the paired Bluetooth chip reader (the stand-in ChipReader,
 * a reader with a display and contactless), from the app's start: the app connects the one paired
 * reader, whose software the card reader list finds current; a sale takes the inserted card and
 * its PIN to approval, the receipt options and the thank-you; on the next sale the reader waits
 * for a tap that does not come in time, the screen offers retry and cancel, and retried, the tap
 * is approved. The server holds both payments. Also, as far as it goes, a payment on the app's
 * emulated reader: the payment screen follows its state.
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
    public void chipThenTapAreApprovedOnThePairedReaderAndATapTimeoutOffersRetry() throws IOException {
        ChipReader reader = ChipReader.pair();
        Checkout.locate();
        AppDriver app = new AppDriver();
        // the SDK's connection outlives the test: the reader is switched off whatever the outcome
        try {
            app.logIn(Checkout.EMAIL, "password1");
            CardReaderJobsTest.pastStartScreens(app);
            app.click(R.id.settings_ab_button);
            app.tap("Card readers");
            assertEquals(ChipReader.NAME + " connected", app.text(R.id.bluetooth_reader_settings_connected));
            app.click(R.id.bluetooth_connect_layout);
            assertEquals(message(app, R.string.no_update_title), app.text(R.id.update_title));
            app.back();
            app.back();

            Checkout.charge(app, "2000");
            assertEquals(message(app, R.string.card_notification_m010_ready), app.text(R.id.card_reader_notification));
            reader.insertCard();
            app.settle();
            app.current(ReceiptOptionsActivity.class);
            assertEquals(message(app, R.string.sdk_actvy_receipt_title_payment_complete), app.text(R.id.payment_complete_title));
            reader.removeCard();
            app.tap("No receipt");
            app.current(ThankYouController.class);
            app.click(R.id.next_order);

            Checkout.charge(app, "1500");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ChipReader.TAP_WAIT_MILLIS));
            app.settle();
            assertTrue(app.shows(message(app, R.string.cancel_transaction)));
            app.tap(message(app, R.string.contactless_timed_out_button1));
            reader.tapCard();
            app.settle();
            app.current(ReceiptOptionsActivity.class);
            assertEquals(asList("CHIP 20.00 Paid", "CONTACTLESS_CHIP 15.00 Paid"), Recorded.payments(Checkout.EMAIL));
        } finally {
            reader.switchOff();
            app.settle();
        }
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

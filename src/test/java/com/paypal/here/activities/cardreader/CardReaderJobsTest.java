/*
 * Drives the app through its card reader screens under Robolectric, with a local server started
 * before each test and stopped after it. Most tests first call logInWithEmulatedReader. It pairs a
 * shadow Bluetooth device, logs in, clears the optional start screens through pastStartScreens and
 * switches the simulator on from the debug screen, so later steps find a reader. Screen text and
 * view visibility are read through AppDriver, and web pages through the shadow WebView's last
 * loaded URL. The help test logs in through MerchantSession with no reader paired, and the two
 * order tests log in as other accounts.
 */
package com.paypal.here.activities.cardreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.cardreader.connection.CardReaderListController;
import com.paypal.here.activities.cardreader.devicesummary.CardReaderSummaryActivity;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.charge.cardreadernotification.CardReaderStatusController;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.debug.CardReaderDebug;
import com.paypal.here.activities.fulfillment.FulfillmentController;
import com.paypal.here.activities.genericfaqwebview.GenericFaqWebViewActivity;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.cardreader.emv.notconnectedhelp.NotConnectedHelpActivity;
import com.paypal.here.activities.cardreader.emv.readerhowtoconnect.ReaderHowToConnectActivity;
import com.paypal.here.activities.cardreader.emv.tutorial.TutorialActivity;
import com.paypal.here.activities.ordercardreader.OrderMultiCardReadersController;
import com.paypal.here.activities.supportandhelp.SupportAndHelpController;
import com.paypal.here.activities.swiperpracticetool.howtoswipe.HowToSwipeController;
import com.paypal.here.activities.videoplayer.VideoPlayerController;
import com.paypal.here.activities.videoplayer.mediaplayer.MediaPlayerView;
import com.paypal.here.activities.whatsnew.FirstTimeSetupOverlayActivity;
import com.paypal.merchant.sdk.internal.ui.emv.EMVDeviceUpdateActivity;

import java.util.Collections;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * The card reader jobs from the app's start, with the app's own emulated chip reader standing for
 * the device: a paired Bluetooth reader named "PayPal 311" on the phone, and the debug build's
 * chip reader simulator switched on in its card reader debug screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderJobsTest {
    /** The debug gesture (a Z) drawn on any screen opens the debug screen. */
    public static final float[] DEBUG_GESTURE = {100, 200, 125, 200, 150, 200, 175, 200, 200, 200, 175, 225, 150, 250,
            125, 275, 100, 300, 125, 300, 150, 300, 175, 300, 200, 300};

    /**
     * JUnit builds a new test instance for each test, so each test starts with a fresh driver; the
     * help test replaces it with the one MerchantSession returns.
     */
    private AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        // Started before every test so that the log-in and the pages the app loads have a server
        // to answer them.
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        // Pairs with startServer, so each test stops the server it started.
        LocalServer.stop();
    }

    /** Logs in with a paired reader, switches the chip reader simulator on and rests on Charge. */
    public static void logInWithEmulatedReader(AppDriver app) {
        // The adapter is enabled and holds the bonded device before the log-in, so the reader is
        // already paired when the app starts up.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("PayPal 311");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        app.logIn("merchant@example.com", "password1");
        pastStartScreens(app);
        // The points are x,y pairs: a top bar from (100,200) to (200,200), a diagonal back down to
        // (100,300), then a bottom bar to (200,300).
        app.draw(DEBUG_GESTURE);
        app.tap("Card reader debug");
        app.current(CardReaderDebug.class);
        // This single click switches the simulator on; the two backs then leave the debug screens,
        // and the last call confirms that Charge is on top again.
        app.click(R.id.show_emv_reader_sim);
        app.back();
        app.back();
        app.current(ChargeActivity.class);
    }

    /**
     * Answers what the app may show first after a log-in as a user does: this phone's reader
     * support (shown once, when the device list has come), the first-time setup overlay, the
     * Bluetooth request.
     */
    public static void pastStartScreens(AppDriver app) {
        // Each check is optional and follows the order in which these screens can appear; the last
        // call confirms that nothing else is left above Charge.
        if (app.current() instanceof SwiperNotSupportedController) {
            app.click(R.id.continue_button);
        }
        if (app.current() instanceof FirstTimeSetupOverlayActivity) {
            app.click(R.id.ok_button);
        }
        if (app.shows("Not now")) {
            app.tap("Not now");
        }
        app.current(ChargeActivity.class);
    }

    private String loadedUrl() {
        // The shadow records the last URL handed to the WebView, so tests can tell which help page
        // opened by its page_id parameter.
        return shadowOf((WebView) app.view(R.id.webview)).getLastLoadedUrl();
    }

    private void openCardReaders() {
        // Starts from Charge: the action bar's settings button, then the Card readers row.
        app.click(R.id.settings_ab_button);
        app.tap("Card readers");
        app.current(CardReaderListController.class);
    }

    @Test
    public void emulatedReaderIsListedConnectedAndMadeActive() {
        logInWithEmulatedReader(app);
        openCardReaders();
        // The list row shows the generic reader name, while the summary screen below shows the
        // device's own name "PayPal 311" with the simulator's battery and OS values.
        assertEquals("PayPal Gold available", app.text(R.id.bluetooth_reader_settings_connected));
        assertEquals("70%", app.text(R.id.settings_battery_level));

        app.click(R.id.bluetooth_connect_layout);
        app.current(CardReaderSummaryActivity.class);
        assertEquals("PayPal 311 available", app.text(R.id.connected));
        assertEquals("70%", app.text(R.id.battery_text));
        assertEquals("M000-TESTOS-7-10", app.text(R.id.os_id));

        // Activating turns "available" into "connected" and hides the activate button, so it can't
        // be pressed twice.
        app.click(R.id.activate_reader);
        assertEquals("PayPal 311 connected", app.text(R.id.connected));
        assertEquals(View.GONE, app.view(R.id.activate_reader).getVisibility());

        // Disconnect and connect on the same summary screen flip the status text both ways.
        app.click(R.id.disconnect_reader);
        assertEquals("PayPal 311 disconnected", app.text(R.id.connected));
        app.click(R.id.connect_reader);
        assertEquals("PayPal 311 connected", app.text(R.id.connected));

        // Back to the list, whose row now reports the active reader as connected.
        app.back();
        assertEquals("PayPal Gold connected", app.text(R.id.bluetooth_reader_settings_connected));
    }

    @Test
    public void readerStatusFromChargeShowsTheActiveReaderAndLinksOn() {
        logInWithEmulatedReader(app);
        app.click(R.id.card_reader_status);
        app.current(CardReaderStatusController.class);
        // With the simulator on but no reader activated yet, the status screen still reports no
        // connection.
        assertEquals("Card reader not connected", app.text(R.id.status_title));

        app.tap("How to pair and connect");
        app.current(CardReaderListController.class);
        app.click(R.id.bluetooth_connect_layout);
        app.click(R.id.activate_reader);
        // The three backs leave the summary, the list and the status screen in turn, ending on
        // Charge, where the status button is clicked again.
        app.back();
        app.back();
        app.back();

        app.click(R.id.card_reader_status);
        assertEquals("Card reader connected", app.text(R.id.status_title));
        assertEquals("Battery 70%", app.text(R.id.status_message));
        app.tap("About your reader");
        app.current(CardReaderListController.class);
        app.back();
        // Help with transactions opens the support screen's FAQ page; its back lands on
        // SupportAndHelpController, and a further back returns to the status screen.
        app.tap("Help with transactions");
        app.current(GenericFaqWebViewActivity.class);
        assertTrue(loadedUrl().contains("page_id=taking_payments"));
        app.back();
        app.current(SupportAndHelpController.class);
        app.back();
        app.tap("Contact customer service");
        app.tap("Call customer service");
        // outside() holds the intents that left the app, and the first is the dial intent; dashes
        // are stripped so that the number matches however it is grouped.
        assertEquals("tel:18885550199", app.outside().get(0).getDataString().replace("-", ""));
    }

    @Test
    public void softwareUpdateOpensTheUpdateScreenWhenTheReaderAsksForIt() {
        logInWithEmulatedReader(app);
        openCardReaders();
        app.click(R.id.bluetooth_connect_layout);
        // Before the simulator asks for software, the summary reports the reader as up to date and
        // hides the update button.
        assertEquals("Up to date", app.text(R.id.update_title));
        assertEquals(View.GONE, app.view(R.id.update_reader).getVisibility());

        // the simulator's panel: the reader reports that it needs new software
        app.tap("Software update");
        assertEquals("Update required", app.text(R.id.update_title));
        // The update button is visible only after the simulator's report, and it starts the SDK's
        // update screen.
        app.click(R.id.update_reader);
        // the SDK's update screen opens; the SDK's own manager holds no chip reader here (the
        // emulated one stands in the app's), so it ends at once with "reader disconnected"
        assertTrue(app.wasShown(EMVDeviceUpdateActivity.class));
        // Once the update screen has ended, the summary is back on top and the emulated reader is
        // still connected.
        app.current(CardReaderSummaryActivity.class);
        assertEquals("PayPal 311 connected", app.text(R.id.connected));
    }

    @Test
    public void helpAndTutorialsOpenFromTheReaderScreens() throws Exception {
        // no reader paired, Bluetooth off
        app = MerchantSession.logIn();
        openCardReaders();
        app.tap("How to connect");
        app.current(ReaderHowToConnectActivity.class);
        // The black reader's tile opens the help page for a reader that is not connected; the two
        // backs return through the how-to screen to the reader list.
        app.click(R.id.black_emv_reader_container);
        app.current(NotConnectedHelpActivity.class);
        assertTrue(loadedUrl().contains("page_id=m010_reader_help"));
        app.back();
        app.back();

        app.tap("FAQs");
        app.current(GenericFaqWebViewActivity.class);
        assertTrue(loadedUrl().contains("page_id=card_readers"));
        app.back();

        app.tap("Tutorials");
        app.current(TutorialActivity.class);
        // the video host serves the tutorials' videos
        for (String reader : new String[] {"black", "white"}) {
            // Both videos are registered, each with a duration of 60000 ms and no preparation
            // delay, so the shadow player can prepare whichever one the tutorial asks for.
            Uri video = Uri.parse("http://127.0.0.1:8642/tutorials/" + reader + "_chip_reader.mp4");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        app.tap("How to take a chip card payment");
        app.current(VideoPlayerController.class);
        // the display gives the video its surface
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) app.view(R.id.video_surface)).getFakeSurfaceHolder();
        // Robolectric's fake holder never calls its callbacks itself, so the test calls
        // surfaceCreated on each one to let the player start.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        app.settle();
        // the player's controls show once the video plays
        ViewGroup player = app.view(R.id.videoSurfaceContainer);
        // The player's controls are taken to be the container's last child.
        View controls = player.getChildAt(player.getChildCount() - 1);
        assertTrue(controls instanceof MediaPlayerView && controls.getVisibility() == View.VISIBLE);
        app.back();
        app.tap("Practice swiping");
        app.current(HowToSwipeController.class);
        assertEquals("Plug in your card reader", app.text(R.id.tutorial_prompt));
        // a card swiped on the emulated reader: the debug build's swipe signal
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.paypal.here.simulateswipe"));
        app.settle();
        assertEquals("Reading card", app.text(R.id.tutorial_prompt));
        // The tip appears only after real time has passed, so the test sleeps and then runs the
        // queued work again.
        Thread.sleep(600);
        app.settle();
        assertEquals("Well done. Swipe again to keep practicing.", app.text(R.id.tutorial_tip));
    }

    @Test
    public void orderCardReadersOfAnAccountWithSeveralReadersOpensTheFeatureMapsOrderPage() {
        // a US account that may order several readers
        app.logIn("tester01-us@example.com", "11111111");
        pastStartScreens(app);
        openCardReaders();
        app.tap("Order a card reader");
        app.current(OrderMultiCardReadersController.class);
        // The multi-reader order page loads from the local server's fulfillment path and carries
        // the account's country as a parameter.
        assertTrue(onboardingUrl().startsWith("http://127.0.0.1:8642/BaseOnboardingUrl/mobilemerchant/fulfillment?"));
        assertTrue(onboardingUrl().contains("country.x=US"));
    }

    @Test
    public void orderCardReaderOfAGbMerchantOpensTheSingleReaderOrderPage() {
        // two-factor log-in, first setup done
        app.logIn("secure@example.com", "password2");
        // The first submit opens the code entry, the second submits the code, and the action bar's
        // right button passes the setup screen before the usual start screens.
        app.click(R.id.submit_button);
        app.type(R.id.entry_code, "246810");
        app.click(R.id.submit_button);
        app.click(R.id.ab_right_button);
        pastStartScreens(app);
        openCardReaders();
        app.tap("Order a card reader");
        app.current(FulfillmentController.class);
        assertTrue(onboardingUrl().contains("mobilemerchant/activation/setup?"));
        assertTrue(onboardingUrl().contains("country.x=GB"));
    }

    private String onboardingUrl() {
        // Reads the order page's URL the same way loadedUrl does, but from the onboarding WebView.
        return shadowOf((WebView) app.view(R.id.onboardingwebview)).getLastLoadedUrl();
    }
}

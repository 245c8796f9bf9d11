/*
 * Drives printer and cash-drawer settings through AppDriver against the local server, with
 * Robolectric's Bluetooth shadows standing in for paired printers. The first test pairs two
 * devices and expects opening the drawer to be refused before a printer is chosen. It then chooses
 * one device of each kind and reads the bytes each action writes to the chosen device's socket,
 * including across a second log-in, a cash sale and a printed receipt. The second test pairs one
 * device and expects a failed receipt print to leave the receipt screen open on the no-printers
 * message.
 */
package com.paypal.here.activities.printersettings;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.CompoundButton;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.printer.PrinterActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.UUID;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** On a phone tall enough to show the whole keypad, paired with two Bluetooth receipt printers (a Zenrato and a Star). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PrinterSettingsJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        new AppDriver().quit();
        LocalServer.stop();
    }

    @Test
    public void thePrinterFoundOverBluetoothIsChosenAndTheCashDrawerAndReceiptsFollow() throws Exception {
        BluetoothDevice zenrato = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(zenrato).setName("ZENRATO");
        BluetoothDevice star = ShadowBluetoothDevice.newInstance("00:12:F3:1A:2B:3C");
        shadowOf(star).setName("mPOP");
        // Both devices are made bonded on the default adapter before log-in, so the app's device
        // lists can include them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(asList(zenrato, star)));
        AppDriver app = MerchantSession.logIn();
        // Texts are read from resources, so the assertions match whatever wording the resources
        // give.
        String drawerRefused = app.current().getString(R.string.PrintSettings_Star_OpenCashDrawerError_Title);
        String enabled = app.current().getString(R.string.PrinterSettings_Printer_Enabled);
        MerchantSession.openSettings(app);
        assertEquals("Off", app.text(R.id.printing_drawer_enabled));
        app.click(R.id.printing_cash_drawer);
        app.current(PrinterSettingsActivity.class);
        // Until the printer toggle is switched on, the printer choices are expected to be hidden.
        assertFalse(app.view(R.id.zenrato).isShown());
        app.click(R.id.printer_toggle);

        // no printer chosen yet: the drawer cannot be opened, and is off again on leaving
        app.click(R.id.star);
        app.click(R.id.register_toggle);
        app.click(R.id.open_register);
        // With no device chosen yet, opening the drawer must show the refusal title rather than
        // write anything.
        assertTrue(app.shows(drawerRefused));
        app.tap("OK");
        app.back();

        app.click(R.id.zenrato);
        // This search lists only the first device, labelled with a prefix and its address.
        assertEquals(asList("Incross Zenrato  00:11:22:33:44:55"), app.rows(R.id.printer_list));
        app.clickRow("Incross Zenrato  00:11:22:33:44:55");
        app.back();
        assertEquals(enabled, app.text(R.id.zenrato_enabled));

        // the Star search lists the paired devices; the one chosen takes the drawer's command
        app.click(R.id.star);
        app.clickRow("mPOP  00:12:F3:1A:2B:3C");
        // The drawer toggle, switched on earlier with no device chosen, is expected to be off
        // again.
        assertFalse(((CompoundButton) app.view(R.id.register_toggle)).isChecked());
        app.click(R.id.register_toggle);
        // The socket is fetched before the click, so its sink holds only what the drawer action
        // writes.
        BluetoothSocket socket = nextSocket(star);
        app.click(R.id.open_register);
        // The drawer action must write exactly the single DRAWER byte and then close the socket,
        // which is what lets sent() return.
        assertArrayEquals(DRAWER, sent(socket));
        app.back();
        assertEquals(enabled, app.text(R.id.star_enabled));
        app.back();
        assertEquals("On", app.text(R.id.printing_drawer_enabled));
        app.back();

        // still chosen at the next log-in: a cash sale opens the drawer, so does its button, and the receipt prints
        MerchantSession.logInAgain(app);
        Checkout.charge(app, "450");
        // Each action gets its own fresh socket, so the cash tap and the drawer button are each
        // checked to send the byte on their own.
        socket = nextSocket(star);
        app.tap("Cash");
        assertArrayEquals(DRAWER, sent(socket));
        socket = nextSocket(star);
        app.click(R.id.open_cash_drawer_button);
        assertArrayEquals(DRAWER, sent(socket));
        app.type(R.id.cash_received, "500");
        app.tap("Next");
        socket = nextSocket(star);
        app.tap("Print");
        // the receipt's page is drawn a second after it loads, then sent as a raster image
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ISO-8859-1 maps each byte to exactly one char, so the byte sequences can be checked with
        // string methods.
        String receipt = new String(sent(socket), StandardCharsets.ISO_8859_1);
        assertTrue(receipt, receipt.startsWith("\u001b*rA") && receipt.contains("\0b") && receipt.endsWith("\u001b*rB"));
    }

    @Test
    public void aReceiptTheStarTextPrinterFailsToPrintKeepsTheReceiptScreenOnTheNoPrinterDialog() throws Exception {
        BluetoothDevice star = ShadowBluetoothDevice.newInstance("00:12:F3:1A:2B:3D");
        shadowOf(star).setName("SM-S220i");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(asList(star)));
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        app.click(R.id.printing_cash_drawer);
        app.click(R.id.printer_toggle);
        app.click(R.id.star);
        app.clickRow("SM-S220i  00:12:F3:1A:2B:3D");
        app.back();
        app.back();
        app.back();

        Checkout.charge(app, "450");
        app.tap("Cash");
        app.type(R.id.cash_received, "500");
        app.tap("Next");
        app.tap("Print");
        // The failed print must show the no-printers message while the receipt screen stays open
        // and is not finishing.
        assertTrue(app.shows(app.current().getString(R.string.NoPrintersFound)));
        assertFalse(app.current(PrinterActivity.class).isFinishing());
    }

    /**
     * The one byte the app is expected to write to the printer to open the cash drawer.
     */
    private static final byte[] DRAWER = {0x07};

    /** The socket of the next serial connection (the test host gives every connection the same one until reset). */
    private static BluetoothSocket nextSocket(BluetoothDevice printer) throws IOException {
        // Resetting the shadow state makes the next socket request return a new socket; a random
        // UUID is passed each time.
        ShadowBluetoothDevice.reset();
        return printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** What the app writes to the socket, read as the printer reads it, until the app closes the socket. */
    private static byte[] sent(BluetoothSocket socket) throws Exception {
        // The sink is the printer's end of the stream and reads back what the app wrote.
        InputStream printer = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Polls every 20 ms for up to 20 seconds. It keeps going while nothing has arrived, the
        // socket is still connected, or bytes remain unread. It returns once output has arrived,
        // the socket is closed and the sink is drained, or on timeout with whatever arrived by
        // then.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (bytes.size() == 0 || socket.isConnected() || printer.available() > 0); Thread.sleep(20)) {
            // The chunk is sized to what is available now, so the read takes only what is already
            // there.
            byte[] chunk = new byte[printer.available()];
            bytes.write(chunk, 0, printer.read(chunk, 0, chunk.length));
        }
        return bytes.toByteArray();
    }
}

package com.paypal.here.activities.printersettings;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CompoundButton;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.printer.PrinterOutputSimulatorActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.here.services.printing.PrintingService;

import java.util.Collections;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** On a phone tall enough to show the whole keypad, paired with a Bluetooth receipt printer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class PrinterSettingsJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void thePrinterFoundOverBluetoothIsChosenAndTheCashDrawerAndReceiptsFollow() {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("ZENRATO");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        AppDriver app = MerchantSession.logIn();
        String drawerRefused = app.current().getString(R.string.PrintSettings_Star_OpenCashDrawerError_Title);
        MerchantSession.openSettings(app);
        assertEquals("Off", app.text(R.id.printing_drawer_enabled));
        app.click(R.id.printing_cash_drawer);
        app.current(PrinterSettingsActivity.class);
        assertFalse(app.view(R.id.zenrato).isShown());
        app.click(R.id.printer_toggle);

        // no printer chosen yet: the drawer cannot be opened, and is off again on leaving
        app.click(R.id.star);
        app.click(R.id.register_toggle);
        app.click(R.id.open_register);
        assertTrue(app.shows(drawerRefused));
        app.tap("OK");
        app.back();

        app.click(R.id.zenrato);
        assertEquals(asList("Incross Zenrato  00:11:22:33:44:55"), app.rows(R.id.printer_list));
        app.clickRow("Incross Zenrato  00:11:22:33:44:55");
        app.back();
        assertEquals(app.current().getString(R.string.PrinterSettings_Printer_Enabled), app.text(R.id.zenrato_enabled));

        app.click(R.id.star);
        assertFalse(((CompoundButton) app.view(R.id.register_toggle)).isChecked());
        app.click(R.id.register_toggle);
        app.click(R.id.open_register);
        assertFalse(app.shows(drawerRefused));
        app.back();
        app.back();
        assertEquals("On", app.text(R.id.printing_drawer_enabled));
        app.back();

        MerchantSession.logInAgain(app);
        // the debug build's printer simulator prints what goes to the printer
        MyApp.getApplicationServices().appConfigurationContext.setPrinterSimulator(PrintingService.PrinterType.INCROSS);
        Checkout.charge(app, "450");
        app.tap("Cash");
        assertTrue(app.view(R.id.open_cash_drawer_button).isShown());
        app.type(R.id.cash_received, "500");
        app.tap("Next");
        app.tap("Print");
        app.current(PrinterOutputSimulatorActivity.class);
        String printed = app.text(R.id.printer_simulator_text);
        assertTrue(printed, printed.contains("\nTotal                    $4.50\n"));
    }
}

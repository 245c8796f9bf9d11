package com.paypal.here.activities.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.services.printing.PrintingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Printing on the text printer simulator: the payload reaches the simulator's output screen, and
 * closing that screen ends the print.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterActivityTest {

    @Test
    public void payloadIsShownByTheTextPrinterSimulatorAndItsCloseEndsThePrint() {
        MyApp.getApplicationServices().appConfigurationContext.setPrinterSimulator(PrintingService.PrinterType.INCROSS);
        String payload = "Corner Coffee\nTotal          $30.00";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterActivity.class);
        intent.putExtra("print_payload", payload);

        ActivityController<PrinterActivity> printer = Robolectric.buildActivity(PrinterActivity.class, intent).setup();

        ShadowActivity.IntentForResult output = shadowOf(printer.get()).getNextStartedActivityForResult();
        assertEquals(PrinterOutputSimulatorActivity.class.getName(), output.intent.getComponent().getClassName());
        Activity simulator = Robolectric.buildActivity(PrinterOutputSimulatorActivity.class, output.intent).setup().get();
        assertEquals(payload, ((TextView) simulator.findViewById(R.id.printer_simulator_text)).getText().toString());

        shadowOf(printer.get()).receiveResult(output.intent, Activity.RESULT_OK, null);
        assertTrue(printer.get().isFinishing());
    }
}

package com.paypal.here.services.printing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.paypal.here.activities.printer.PrinterOutputSimulatorActivity;
import com.paypal.here.commons.RequestCodes;
import com.paypal.here.domain.Printer;

public class PrinterSimulator<T> extends Printer {

    protected final Activity _activity;

    private PrinterSimulator(final Activity activity, final PrintingService.PrinterType printerType) {
        super("", "", printerType);
        _activity = activity;
    }

    private PrinterSimulator() {
        super("", "", PrintingService.PrinterType.NONE);
        _activity = null;
    }

    /**
     * Does nothing here. Only the StartBM and Zenrato overrides open the simulation screen.
     */
    public void print(T data) {
        // intentionally blank, nothing to do here.
    }

    public boolean isSimulator() {
        return true;
    }

    public static final class StartBM extends PrinterSimulator<Bitmap> {

        /**
         * Bitmap handed over to the printer simulation screen, which reads it from here
         * instead of receiving it through the intent.
         */
        public static Bitmap s_bitmap = null;

        /**
         * Simple constructor - just need an activity to launch a new activity with
         *
         * @param activity the activity that wants to launch the new activity
         */
        public StartBM(final Activity activity) {
            super(activity, PrintingService.PrinterType.STARBM);
        }

        public void print(Bitmap data) {
            Intent i = new Intent(_activity, PrinterOutputSimulatorActivity.class);
            // The bitmap goes through this static field, not an intent extra. It stays referenced
            // until the next print replaces it.
            StartBM.s_bitmap = data;
            // Both simulators use request code 1061, so a result handler cannot tell them apart by
            // code.
            _activity.startActivityForResult(i, RequestCodes.PRINT_SIMULATOR);
        }
    }

    public static final class Zenrato extends PrinterSimulator<String> {

        /**
         * Simple constructor - just need an activity to launch a new activity with
         *
         * @param activity the activity that wants to launch the new activity
         */
        public Zenrato(final Activity activity) {
            super(activity, PrintingService.PrinterType.INCROSS);
        }

        public void print(String data) {
            Intent i = new Intent(_activity, PrinterOutputSimulatorActivity.class);
            // The simulation screen reads the text under this extra key, so the key must match on
            // both sides.
            i.putExtra("printerSimOutputString", data);
            _activity.startActivityForResult(i, RequestCodes.PRINT_SIMULATOR);
        }
    }
}

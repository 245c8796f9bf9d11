package com.paypal.here.activities.selectpaymentmethod;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.DatePicker;

import com.paypal.here.AppDriver;
import com.paypal.here.R;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for the payment jobs: the phone as a merchant's phone is (Bluetooth on, a location
 * fix), the example merchant logged in from the app's start, past the start screens as a user
 * passes them (the reader compatibility screen, the no-reader dialog), an amount keyed in on the
 * charge screen's keypad and Charge tapped. The server replacement must be running.
 */
public final class Checkout {
    public static final String EMAIL = "merchant@example.com";

    private Checkout() {
    }

    /** Sets the device up, logs in and returns on the charge screen. */
    public static AppDriver logIn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.3382);
        fix.setLongitude(-121.8863);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        AppDriver app = new AppDriver();
        app.logIn(EMAIL, "password1");
        app.click(R.id.continue_button);
        app.tap("Not now");
        return app;
    }

    /** Keys the amount's digits in on the charge screen's keypad (e.g. "1250" for $12.50) and taps Charge. */
    public static AppDriver charge(AppDriver app, String digits) {
        for (char digit : digits.toCharArray()) {
            app.tap(String.valueOf(digit));
        }
        app.tap("Charge");
        app.current(PaymentSelectionActivity.class);
        return app;
    }

    /** On the card entry screen: the number, an expiry two years on (from the month picker), the CSC and the ZIP. */
    public static void keyIn(AppDriver app, String number) {
        app.type(R.id.card_number_field, number);
        app.click(R.id.me_spinner_layout);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker))
                .updateDate(Calendar.getInstance().get(Calendar.YEAR) + 2, Calendar.MARCH, 1);
        app.tap("Done");
        app.type(R.id.csc_field, "123");
        app.type(R.id.zip_field, "95131");
    }

    public static AppDriver charge(String digits) {
        return charge(logIn(), digits);
    }
}

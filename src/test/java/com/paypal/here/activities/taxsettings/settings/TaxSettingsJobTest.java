/*
 * Checks that a 10% tax, set so that prices include it, still holds after logging in again and
 * gives the cart the same figures both times. The test runs on an 800dp-high screen with the local
 * server running. chargeTen keys $10.00 into the numpad, adds it, and returns the texts of the
 * total and the tax row.
 */
package com.paypal.here.activities.taxsettings.settings;

import static org.junit.Assert.assertEquals;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.managetax.ManageTaxController;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a phone tall enough to show the whole keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TaxSettingsJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** Keys $10.00 in on the numpad and adds it: the cart's total and its tax row. */
    private static String[] chargeTen(AppDriver app) {
        // The four keys 1, 0, 0, 0 are read as cents, giving $10.00.
        for (String key : new String[] {"1", "0", "0", "0"}) {
            app.tap(key);
        }
        app.click(R.id.button_add);
        // Returns the texts as [total, tax row], so callers can compare both in one string.
        return new String[] {app.text(R.id.total), app.text(R.id.amount)};
    }

    @Test
    public void taxRateAndInclusivePricesHoldAtTheNextLogIn() {
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        app.click(R.id.tax);
        app.current(TaxSettingsActivity.class);
        // turning tax on without a rate asks for one
        app.click(R.id.toggle_enable_tax);
        app.current(ManageTaxController.class);
        app.type(R.id.tax_name, "State");
        app.type(R.id.tax_amount, "10");
        // Saving the named rate returns to tax settings, where the rate reads 10% and the
        // calculation is still exclusive.
        app.click(R.id.ab_right_button);
        assertEquals("10%", app.text(R.id.tax_rate));
        assertEquals(app.current().getString(R.string.tax_exclusive_hint), app.text(R.id.tax_calculation_label_hint));

        app.click(R.id.tax_calculation_button);
        app.click(R.id.tax_inclusive_container);
        app.click(R.id.done);
        assertEquals(app.current().getString(R.string.tax_inclusive_hint), app.text(R.id.tax_calculation_label_hint));
        app.back();
        app.back();
        app.current(ChargeActivity.class);
        // With inclusive prices the tax lies inside the $10.00: 10 − 10 / 1.10 = 0.909, shown as
        // $0.91, while the total stays $10.00.
        assertEquals("[$10.00, $0.91]", java.util.Arrays.toString(chargeTen(app)));

        MerchantSession.logInAgain(app);
        MerchantSession.openSettings(app);
        // After the new log-in, the Settings summary shows the saved rate.
        assertEquals("10%", app.text(R.id.default_tax_rate));
        app.click(R.id.tax);
        assertEquals(app.current().getString(R.string.tax_inclusive_hint), app.text(R.id.tax_calculation_label_hint));
        app.back();
        app.back();
        assertEquals("[$10.00, $0.91]", java.util.Arrays.toString(chargeTen(app)));
    }
}

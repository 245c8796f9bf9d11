/*
 * Checks that turning off required signatures in Settings holds after logging in again, and that a
 * card sale still asks for a signature once it reaches the $50.00 threshold shown on the switch
 * label. The local server is started and stopped around each test. swipe keys in an amount through
 * Checkout and then fires the debug build's simulated card-swipe broadcast.
 */
package com.paypal.here.activities.signaturesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.here.activities.selectpaymentmethod.Checkout;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.signature.SignatureActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On a phone tall enough to show the whole keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SignatureSettingsJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** Charges the amount with a card swiped on the debug build's simulated reader. */
    private static void swipe(AppDriver app, String digits) {
        Checkout.charge(app, digits);
        // app.settle() runs after the broadcast, so a caller checks the current screen only once
        // the swipe has been handled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.paypal.here.simulateswipe"));
        app.settle();
    }

    @Test
    public void optionalSignaturesHoldAtTheNextLogInAndAreAskedForFromTheirThreshold() {
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        assertTrue(app.view(R.id.signature).isShown());
        assertEquals(app.current().getString(R.string.settings_signature_required), app.text(R.id.signature_enabled));
        app.click(R.id.signature);
        app.current(SignatureSettingsActivity.class);
        assertEquals(app.current().getString(R.string.Signature_required_under, "$50.00"), app.text(R.id.signature_settings_switch_label));
        assertTrue(((CompoundButton) app.view(R.id.signature_settings_switch)).isChecked());
        // One tap unchecks the switch, and the Settings summary row then reads not required.
        app.click(R.id.signature_settings_switch);
        app.back();
        assertEquals(app.current().getString(R.string.Settings_not_required), app.text(R.id.signature_enabled));
        app.back();

        // Logging in again shows the off state comes back at the next log-in, not just on the
        // screens already open.
        MerchantSession.logInAgain(app);
        MerchantSession.openSettings(app);
        assertEquals(app.current().getString(R.string.Settings_not_required), app.text(R.id.signature_enabled));
        app.click(R.id.signature);
        assertFalse(((CompoundButton) app.view(R.id.signature_settings_switch)).isChecked());
        app.back();
        app.back();

        // "2000" keys in $20.00, under the $50.00 threshold, so the sale goes straight to receipt
        // options without a signature.
        swipe(app, "2000");
        app.current(ReceiptOptionsActivity.class);
        // The receipt screen is cleared and a new order started, so the second swipe begins from a
        // fresh sale.
        app.tap("No receipt");
        app.click(R.id.next_order);
        // "6000" keys in $60.00, above $50.00, so the signature screen opens even though
        // signatures were switched to not required.
        swipe(app, "6000");
        app.current(SignatureActivity.class);
    }
}

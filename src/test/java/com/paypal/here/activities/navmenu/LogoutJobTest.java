package com.paypal.here.activities.navmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.paypal.android.base.TokenManager;
import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.login.LoginController;


import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account access: the nav menu's Logout (confirmed) and Back on the charge screen end
 * the session and go back to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    private static String string(int id) {
        return MyApp.getApp().getString(id);
    }

    /** Checks that the session is over and the login screen offers the merchant's e-mail again. */
    private void loggedOut() {
        app.current(LoginController.class);
        assertEquals("", TokenManager.getSessionToken());
        assertEquals("merchant@example.com", app.text(R.id.login_email));
    }

    /**
     * The charge screen, once the merchant has answered what the app asks first: this phone model
     * is not on its list of reader phones, and no reader is paired with it yet.
     */
    private void chargeScreen() {
        if (app.current() instanceof SwiperNotSupportedController) {
            app.back();
        }
        app.current(ChargeActivity.class);
        assertEquals(string(R.string.no_paired_card_reader_title), app.<TextView>view(R.id.title).getText().toString());
        app.click(R.id.negativeBtn);
    }

    @Test
    public void logoutAndBackEndTheSession() {
        app.logIn("merchant@example.com", "password1");
        chargeScreen();

        app.click(R.id.settings_ab_button);
        app.click(R.id.logout);
        assertEquals(string(R.string.LogoutTitle), app.<TextView>view(R.id.title).getText().toString());
        app.click(R.id.negativeBtn);
        app.current(ChargeActivity.class);
        assertFalse(TokenManager.getSessionToken().isEmpty());
        app.click(R.id.logout);
        app.click(R.id.positiveBtn);
        loggedOut();

        app.type(R.id.login_password, "password1");
        app.click(R.id.login);
        chargeScreen();
        // Back closes the order entry first, then asks to log out
        app.back();
        app.back();
        assertEquals(string(R.string.LogoutTitle), app.<TextView>view(R.id.title).getText().toString());
        app.click(R.id.positiveBtn);
        loggedOut();
    }
}

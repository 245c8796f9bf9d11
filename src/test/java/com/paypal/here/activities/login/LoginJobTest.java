/*
 * Logs in by several routes against the local fake server: e-mail and password with empty and
 * wrong entries first, the device adapter forced by the authentication override, phone and PIN,
 * and a two-factor code that leads through first-time setup. Helpers open the login screen and
 * pass the unsupported-phone notice that may follow a first login; the merchant service, read at
 * construction, reports which payer is active afterwards. A Japanese-locale test checks that the
 * PIN option is hidden, and one builds the two-factor screen directly with unreadable identifiers
 * to check its error toast.
 */
package com.paypal.here.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.paypal.here.AppDriver;
import com.paypal.here.MyApp;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;
import com.paypal.here.activities.login.twofa.entry.TwoFactorAuthenticationEntryController;
import com.paypal.here.activities.login.twofa.phone.TwoFactorAuthenticationCodeController;
import com.paypal.here.activities.onboarding.setupcomplete.SetupCompleteController;
import com.paypal.here.activities.tos.TermsOfServiceController;
import com.paypal.here.commons.Constants;
import com.paypal.here.domain.merchant.LoginType;
import com.paypal.here.services.merchant.IMerchantService;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Account access from the app's start: log in with e-mail and password (and through
 * the device adapter when the feature map asks for it), with phone and PIN, and with a two-factor
 * code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private final AppDriver app = new AppDriver();
    /**
     * Read when the test instance is made, which JUnit does anew for every test method.
     */
    private final IMerchantService merchants = MyApp.getDomainServices().merchantService;

    /**
     * Each test's requests are answered by this server; served() counts only what it answered in
     * the current test.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** Splash, then the login screen. */
    private void openLogin() {
        // Launch shows the splash; its login button leads to the login screen, whose button shares
        // the same id.
        app.launch();
        app.click(R.id.login);
        app.current(LoginController.class);
    }

    /** After the first login the app tells that this phone model is not on its list of reader phones. */
    private void toChargeScreen() {
        // The notice is not always shown, so Back is pressed only when it is on top.
        if (app.current() instanceof SwiperNotSupportedController) {
            app.back();
        }
        app.current(ChargeActivity.class);
    }

    private static String string(int id) {
        // Messages are compared with the app's own string resources, so the checks follow the
        // configured locale.
        return MyApp.getApp().getString(id);
    }

    @Test
    public void logsInWithEmailAndPassword() {
        openLogin();
        app.click(R.id.login);
        // An empty form marks both fields with errors and sends nothing, which the zero served
        // count confirms.
        assertNotNull(app.<TextView>view(R.id.login_email).getError());
        assertNotNull(app.<TextView>view(R.id.login_password).getError());
        assertEquals(0, LocalServer.served().size());

        app.type(R.id.login_email, "merchant@example.com");
        app.type(R.id.login_password, "password2");
        app.click(R.id.login);
        app.current(LoginController.class);
        // A wrong password leaves the login screen open with the error message from err_10803 as a
        // toast.
        assertEquals(string(R.string.err_10803), ShadowToast.getTextOfLatestToast());

        app.type(R.id.login_password, "password1");
        app.click(R.id.login);
        toChargeScreen();
        assertEquals("LOCALUS00001", merchants.getActiveUser().getPayerId());
        assertTrue(LocalServer.served().contains("Authentication"));
    }

    @Test
    public void logsInThroughTheDeviceAdapterWhenTheFeatureMapAsks() {
        // what the feature map's authentication_override GMADAPTER sets
        MyApp.getApplicationServices().appConfigurationContext.setAuthenticationOverride(Constants.LOGIN_METHODS.GMAPI);
        app.logIn("merchant@example.com", "password1");
        toChargeScreen();
        assertTrue(LocalServer.served().contains("DeviceAuthenticateUser"));
        assertEquals("LOCALUS00001", merchants.getActiveUser().getPayerId());
    }

    @Test
    public void logsInWithPhoneAndPin() {
        openLogin();
        app.click(R.id.login_options);
        app.click(R.id.login_pin_option_container);
        // Choosing the PIN option turns the e-mail field into the phone field, shown by its hint.
        assertEquals(string(R.string.MobilePhoneButton), app.<TextView>view(R.id.login_email).getHint().toString());
        app.type(R.id.login_email, "4085550100");
        app.type(R.id.login_password, "1234");
        app.click(R.id.login);
        toChargeScreen();
        // The login type stored in the merchant's settings records that the phone route was used.
        assertEquals(LoginType.Phone, merchants.getActiveUser().getMerchantSettings().getLoginType());
    }

    /**
     * A Japanese locale in Japan; the terms of service screen comes before the login.
     */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void offersNoPinLoginInJapan() {
        app.launch();
        app.click(R.id.login);
        // in Japan the terms of service come first
        app.current(TermsOfServiceController.class);
        app.click(R.id.done_btn);
        app.current(LoginController.class);
        assertEquals(View.GONE, app.view(R.id.login_pin_option_container).getVisibility());
    }

    @Test
    public void logsInWithATwoFactorCode() {
        app.logIn("secure@example.com", "password2");
        app.current(TwoFactorAuthenticationCodeController.class);
        // Only a masked phone number is shown, with the last digits left readable.
        assertEquals("+44 ******0123", app.<TextView>view(android.R.id.text1).getText().toString());
        // Submitting on the code screen requests a code and moves to the entry screen.
        app.click(R.id.submit_button);

        app.current(TwoFactorAuthenticationEntryController.class);
        app.type(R.id.entry_code, "135790");
        app.click(R.id.submit_button);
        app.current(TwoFactorAuthenticationEntryController.class);
        // A wrong code keeps the entry screen open and shows the same toast as a wrong password.
        assertEquals(string(R.string.err_10803), ShadowToast.getTextOfLatestToast());

        app.type(R.id.entry_code, "246810");
        app.click(R.id.submit_button);
        // a merchant with no settings stored yet goes through the first-time setup
        app.current(SetupCompleteController.class);
        app.click(R.id.ab_right_button);
        toChargeScreen();
        // This payer differs from the e-mail merchant's, so the two-factor account is the one
        // logged in.
        assertEquals("LOCALGB00002", merchants.getActiveUser().getPayerId());
    }

    @Test
    public void twoFactorScreenTellsOfUnreadableIdentifiers() {
        // The identifier extra is cut off mid-object, so it cannot be read as JSON.
        Intent intent = new Intent(MyApp.getApp(), TwoFactorAuthenticationCodeController.class)
                .putExtra("token_identifier_json_array", "[{\"type\":");
        // Built directly with Robolectric rather than through the driver, so only this screen
        // runs, with no login before it.
        Robolectric.buildActivity(TwoFactorAuthenticationCodeController.class, intent).setup();
        assertEquals(string(R.string.err_10800), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks, against a local test server started before and stopped after each test, that the example
 * merchant's Settings has no user-management row, while another account that manages users reaches
 * the users page from that row. The page opens inside the app's web view, and the test reads the
 * URL the web view last loaded to check its onboarding base address, US country parameter and
 * session token.
 */
package com.paypal.here.activities.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.MerchantSession;
import com.paypal.merchant.sdk.internal.service.AllServers;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageUsersJobTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void usersPageOpensInTheWebViewForAnAccountThatManagesUsers() {
        // the example merchant's account has no user management: no row for it
        AppDriver app = MerchantSession.logIn();
        MerchantSession.openSettings(app);
        assertFalse(app.view(R.id.multi_user_setup).isShown());
        // back() leaves Settings before the account is switched.
        app.back();

        MerchantSession.signOutAndLogIn(app, "tester01-us@example.com", "11111111");
        // After the switch, the OK button and the "Not now" prompt are dismissed before Settings
        // can be opened.
        app.click(R.id.ok_button);
        app.tap("Not now");
        MerchantSession.openSettings(app);
        app.click(R.id.multi_user_setup);
        app.current(ManageUsersController.class);
        String page = shadowOf(app.<WebView>view(R.id.onboardingwebview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(AllServers.getUrlForApi("BaseOnboardingUrl") + "/mobilemerchant/users?vid="));
        // A session_token parameter followed straight by & would mean it was sent empty, so its
        // absence shows a token was filled in.
        assertTrue(page, page.contains("&country.x=US&") && !page.contains("session_token=&"));
    }
}

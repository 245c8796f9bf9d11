package com.paypal.here.activities.whatsnew;

import static org.junit.Assert.assertFalse;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.cardreader.CardReaderJobsTest;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-time setup overlay: an account that can order readers and manage users sees it over
 * the charge screen on its first log-in, and not again.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstTimeSetupOverlayJobTest {
    private static final String EMAIL = "tester01-us@example.com";
    private static final String PASSWORD = "11111111";

    @Before
    public void startServer() throws Exception {
        LocalServer.start(LocalServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** Logs in, past this phone's reader-support screen if it shows. */
    private static void logIn(AppDriver app) {
        app.logIn(EMAIL, PASSWORD);
        if (app.current() instanceof SwiperNotSupportedController) {
            app.click(R.id.continue_button);
        }
    }

    @Test
    public void overlayShowsOnTheFirstLogInOnly() {
        AppDriver app = new AppDriver();
        logIn(app);
        app.current(FirstTimeSetupOverlayActivity.class);
        app.click(R.id.ok_button);
        CardReaderJobsTest.pastStartScreens(app);

        app.click(R.id.settings_ab_button);
        app.click(R.id.logout);
        app.tap(app.current().getString(R.string.SignOutButton));
        logIn(app);
        assertFalse(app.current() instanceof FirstTimeSetupOverlayActivity);
        CardReaderJobsTest.pastStartScreens(app);
    }
}

package com.paypal.here.activities;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.compatibility.unsupported.SwiperNotSupportedController;

/**
 * Test helper for the settings jobs: the example US merchant logs in from the app's start and
 * answers what the charge screen first shows as a user would (this device's reader support, the
 * card reader dialog's "Not now"); then the nav menu's header, its Settings row, and a new log-in.
 */
public final class MerchantSession {
    public static final String EMAIL = "merchant@example.com";
    public static final String PASSWORD = "password1";

    private MerchantSession() {
    }

    /** Logs in from the app's start and rests on the charge screen. */
    public static AppDriver logIn() {
        AppDriver app = new AppDriver();
        toChargeScreen(app, app.logIn(EMAIL, PASSWORD));
        return app;
    }

    /** Signs out through the nav menu and logs in again. */
    public static void logInAgain(AppDriver app) {
        app.click(R.id.settings_ab_button);
        app.click(R.id.logout);
        app.click(R.id.positiveBtn);
        toChargeScreen(app, app.logIn(EMAIL, PASSWORD));
    }

    /** The nav menu's Settings row. */
    public static void openSettings(AppDriver app) {
        app.click(R.id.settings_ab_button);
        app.tap(app.current().getString(R.string.SettingsRow));
    }

    private static void toChargeScreen(AppDriver app, Object screen) {
        if (screen instanceof SwiperNotSupportedController) {
            app.click(R.id.continue_button);
        }
        app.click(R.id.negativeBtn);
        app.current(ChargeActivity.class);
    }
}

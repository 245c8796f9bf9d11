package com.paypal.here.activities;

import com.paypal.here.AppDriver;
import com.paypal.here.R;
import com.paypal.here.activities.charge.ChargeActivity;
import com.paypal.here.activities.selectpaymentmethod.Checkout;

/**
 * Test helper for the settings jobs: the example merchant logged in from the app's start (as the
 * payment jobs' Checkout does it), the nav menu's Settings row, and a log-out and new log-in
 * through the nav menu, after which a setting must still hold.
 */
public final class MerchantSession {
    public static final String EMAIL = Checkout.EMAIL;
    public static final String PASSWORD = "password1";

    private MerchantSession() {
    }

    /** Logs in from the app's start and rests on the charge screen. */
    public static AppDriver logIn() {
        return Checkout.logIn();
    }

    /** Signs out through the nav menu and logs in again. */
    public static void logInAgain(AppDriver app) {
        app.click(R.id.settings_ab_button);
        app.click(R.id.logout);
        app.tap(app.current().getString(R.string.SignOutButton));
        app.logIn(EMAIL, PASSWORD);
        if (app.shows(app.current().getString(R.string.no_logo_dialog_title))) {
            // checked in without a logo: the note asking for one, answered later
            app.tap(app.current().getString(R.string.no_logo_dialog_negative_button));
        }
        app.tap("Not now");
        app.current(ChargeActivity.class);
    }

    /** The nav menu's Settings row. */
    public static void openSettings(AppDriver app) {
        app.click(R.id.settings_ab_button);
        app.tap(app.current().getString(R.string.SettingsRow));
    }
}

package com.paypal.merchant.sdk.domain;

import android.app.Activity;

import java.util.Map;

/**
 * How the application wants the SDK's receipt screens shown, and the extra options (buttons) it
 * adds to them.
 */
public interface SDKReceiptScreenOptions {

    boolean isFullScreen();

    boolean isSubsequentScreensAsFullScreens();

    /**
     * @return button labels mapped to what a tap on each does
     */
    Map<String, SDKTransactionScreenOptionCallback> getScreenOptions();

    public interface SDKTransactionScreenOptionCallback {
        void onOptionSelected(Activity activity);
    }
}

/*
 * Gates all Android log output behind one static switch: e, d, i and v do nothing until
 * enableLogging runs, then write to the Android Log with LOG_PREFIX as the tag and the caller's
 * TAG joined to the message by a hyphen. Calling init first sets the prefix from this package's
 * ApplicationInfo name; otherwise the tag stays the empty string.
 */
package com.paypal.android.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/*
 *
 * Main logging class
 *
 * All logging messages are tagged with the application's name
 * and are only written once logging has been enabled.
 *
 */

public class Logging {

    /**
     * Starts false and is only ever set to true in this class; being public, other code can also
     * write it directly.
     */
    public static boolean s_loggingAllowed = false;

    public static String LOG_PREFIX = "";

    public static void init(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getPackageInfo(mContext.getPackageName(), 0).applicationInfo;
            LOG_PREFIX = info.name;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the trace is printed and LOG_PREFIX keeps whatever
            // value it had.
            e.printStackTrace();
        }
    }

    public static void enableLogging() {
        s_loggingAllowed = true;
    }

    public static void e(String TAG, String message) {
        if (Logging.isLoggingEnabled()) {
            Log.e(LOG_PREFIX, TAG + "-" + message);
        }
    }

    private static boolean isLoggingEnabled() {
        return s_loggingAllowed;
    }

    public static void e(String TAG, String message, Throwable throwable) {
        if (Logging.isLoggingEnabled()) {
            // The throwable's message is appended directly, so message "load failed: " with a
            // throwable message of "timeout" logs "TAG-load failed: timeout". The throwable must
            // not be null, because getMessage is called on it.
            Log.e(LOG_PREFIX, TAG + "-" + message + throwable.getMessage());
        }
    }

    public static void d(String TAG, String message) {
        if (Logging.isLoggingEnabled()) {
            Log.d(LOG_PREFIX, TAG + "-" + message);
        }
    }

    public static void i(String TAG, String message) {
        if (Logging.isLoggingEnabled()) {
            Log.i(LOG_PREFIX, TAG + "-" + message);
        }
    }

    public static void v(String TAG, String message) {
        if (Logging.isLoggingEnabled()) {
            Log.v(LOG_PREFIX, TAG + "-" + message);
        }
    }

}

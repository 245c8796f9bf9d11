/*
 * Static helpers that show and hide the soft keyboard through InputMethodManager and read device
 * facts: Build fields, screen state and size, and the Android ID.
 */
package com.paypal.here.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Facts about the device and the soft keyboard.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static void showKeyboardFor(View view, Context context) {
        // Focus is taken first because the input method shows for the focused view; SHOW_IMPLICIT
        // marks the request as not asked for directly by the user.
        view.requestFocus();
        getInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The view may be null (callers pass getCurrentFocus() as a screen closes): with no focused
     * view there is no keyboard to hide.
     */
    public static void hideKeyboardFor(View view, Context context) {
        if (view != null) {
            hideKeyboardFor(view.getWindowToken(), context);
        }
    }

    public static void hideKeyboardFor(IBinder windowToken, Context context) {
        // Flags of 0 hide the keyboard whether it was shown implicitly or explicitly.
        getInputMethodManager(context).hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Keeps the keyboard closed when the screen opens, until the user taps a field.
     */
    public static void suppressKeyboardFor(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static boolean isEmulator() {
        // True as soon as any one of the fingerprint, model, product or hardware strings carries
        // one of these markers; a device matching none gives false.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isScreenOn(Activity activity) {
        return ((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        // A new DisplayMetrics is filled on each call, so width and height come from separate
        // reads of the default display.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceMake() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The device's Android ID.
     */
    public static String getDeviceID(Context context) {
        // Read from the secure settings through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * Reads the app's version name and version code from the package manager and formats them, with
 * the trademarked app name, into the build info text. The package name comes from a ComponentName
 * built from the context and MyApp.
 */
package com.paypal.here.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.paypal.here.MyApp;
import com.paypal.here.R;

/** A class of useful application utilities */
public final class AppUtils {

    /**
     * If a lookup fails, String.format prints a null version name as "null", and the version code
     * shows as "0".
     */
    public static String getBuildInfoString(Context context) {
        return String.format(context.getString(R.string.SlidingMenu_app_details_text),
                context.getString(R.string.trademarked_app_name),
                getVersionName(context), Integer.toString(getVersionCode(context)));
    }

    public static String getVersionName(Context context) {
        // The catch swallows any exception and returns this null default. getVersionCode does the
        // same with 0.
        String version = null;
        try {
            ComponentName comp = new ComponentName(context, MyApp.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            version = pinfo.versionName;

        } catch (Exception e) {
            // Consume error.
        }
        return version;
    }

    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            ComponentName comp = new ComponentName(context, MyApp.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            version = pinfo.versionCode;

        } catch (Exception e) {
            // Consume error.
        }
        return version;
    }
}

/*
 * Stores and reads single typed values in the app's private preferences, one key per call, using
 * the Android SharedPreferences API. Every method opens the file through getPreferences. Every
 * setter writes through a fresh editor and commits. Every getter returns the caller's default, or
 * null for string sets, when the key is absent. A Country is kept as its code string, so it is
 * read back with getStringPreference.
 */
package com.paypal.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.paypal.android.base.Core;
import com.paypal.android.base.domain.Country;

import java.util.Set;

/**
 * Reads and writes single values in the app's preference file, the one Core's environment names.
 * Core must be initialized first.
 */
public final class SharedPreferenceUtil {

    private SharedPreferenceUtil() {
    }

    /**
     * The file is looked up on each call rather than cached, so every read and write goes to the
     * name Core reports at that moment.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Core.getPrefsFile(), Context.MODE_PRIVATE);
    }

    public static void setPreference(Context context, String key, String value) {
        // commit writes synchronously, so the value is stored by the time the method returns.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void setPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void setPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void setPreference(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void setPreference(Context context, String key, Set<String> value) {
        getPreferences(context).edit().putStringSet(key, value).commit();
    }

    /**
     * Stores the country's two-letter code.
     */
    public static void setPreference(Context context, String key, Country country) {
        // Read it back with getStringPreference under the same key.
        setPreference(context, key, country.getCode());
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        // A key must be read with the type it was stored with; SharedPreferences throws
        // ClassCastException on a mismatch.
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * @return the stored set, or null when there is none.
     */
    public static Set<String> getStringSetPreference(Context context, String key) {
        return getPreferences(context).getStringSet(key, null);
    }
}

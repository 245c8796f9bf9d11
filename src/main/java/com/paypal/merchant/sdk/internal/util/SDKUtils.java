/*
 * Stores and reads single string values in a named preference file. Each call opens the file in
 * private mode from SDKCore's context.
 */
package com.paypal.merchant.sdk.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.paypal.merchant.sdk.internal.SDKCore;

/**
 * Access to named private preference files of the SDK's context.
 */
public final class SDKUtils {

    private SDKUtils() {
    }

    public static void setPreference(String preferencesName, String key, String value) {
        SharedPreferences.Editor editor = SDKCore.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes synchronously and waits until the value is stored, unlike apply().
        editor.commit();
    }

    public static String getPreference(String preferencesName, String key, String defaultValue) {
        // Returns defaultValue when the key is absent from that file.
        return SDKCore.getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}

package com.paypal.here.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;

import com.paypal.android.base.Logging;

public final class PayPalHerePublicPreference
{
    /**
     *  Disabling to allow constant usage
     */
    private PayPalHerePublicPreference()
    {

    }

    private static final String PACKAGE_CONTEXT = "PACKAGE_CONTEXT";

    private static final String PUBLICPREF = "PayPalHerePublicPreference";

    /**
     * saves the given value for the given key value to PayPalHerePublicPreference
     *
     * @param context - be cognizant of memory leak
     * @param key - must be unique so it does not collide with other apps on the device
     * @param value - a String value
     */
    public static final synchronized void saveToPublic(final Context context, final String key, final String value)
    {
        SharedPreferences prefs = null;
        Editor editor = null;
        Context thatContext = null;
        try
        {
            thatContext = context.createPackageContext(PACKAGE_CONTEXT, 0);
        }
        catch (Exception e)
        {
            Logging.e(Logging.LOG_PREFIX, "Exception occured in saveToPublic() - " + e.getMessage());
            // Should never down here, but if so let's just return
            return;
        }

        int noip = Context.MODE_PRIVATE;
        prefs = thatContext.getSharedPreferences(PUBLICPREF, noip);
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * returns the saved value for the given key value from PayPalHerePublicPreference
     *
     * @param context  - be cognizant of memory leak
     * @param key
     * @return null when the key is not found
     */
    public static final synchronized String getFromPublic(final Context context, final String key)
    {
        String value = null;
        SharedPreferences prefs = null;
        Context thatContext = null;
        try
        {
            thatContext = context.createPackageContext(PACKAGE_CONTEXT, 0);
        }
        catch (NameNotFoundException e)
        {
            //should never come here, nothing to do
            return value;
        }

        int noip = Context.MODE_PRIVATE;
        prefs = thatContext.getSharedPreferences(PUBLICPREF, noip);
        value = prefs.getString(key, null);
        return value;
    }

    /**
     * removes the saved value for the given key value from PayPalHerePublicPreference
     *
     * @param context - be cognizant of memory leak
     * @param key - when null, all saved values are removed
     */
    public static final synchronized void removeFromPublic(final Context context, final String key)
    {
        SharedPreferences prefs = null;
        Context thatContext = null;
        if (key == null)
        {
            clearPublic(context);
        }
        else
        {
            try
            {
                thatContext = context.createPackageContext(PACKAGE_CONTEXT, 0);
            }
            catch (NameNotFoundException e)
            {
                //should never come here, nothing to do
                return;
            }

            int noip = Context.MODE_PRIVATE;
            prefs = thatContext.getSharedPreferences(PUBLICPREF, noip);
            Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * removes the saved values from PayPalHerePublicPreference
     *
     * @param context - be cognizant of memory leak
     */
    public static final synchronized void clearPublic(final Context context)
    {
        SharedPreferences prefs = null;
        Context thatContext = null;
        try
        {
            thatContext = context.createPackageContext(PACKAGE_CONTEXT, 0);
        }
        catch (NameNotFoundException e)
        {
            //should never come here, nothing to do
            return;
        }
        int noip = Context.MODE_PRIVATE;
        prefs = thatContext.getSharedPreferences(PUBLICPREF, noip);
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public static final String LOCATION = "location";
}

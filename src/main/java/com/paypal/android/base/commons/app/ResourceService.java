package com.paypal.android.base.commons.app;

import android.graphics.drawable.Drawable;

import com.paypal.android.base.domain.Country;

/**
 * ResourceService definition.
 */
public interface ResourceService {

    /**
     * @param resId A string resource id to pull from the context's resource.
     * @return The string value of the resource id from the app's context.
     */
    String getString(int resId);

    /**
     * This method will look directly in the resources for the provided country, and are provided by specifying the string-<country-code> as the file name and that method
     * will be called.
     * <p/>
     * If that fails, we fall back to the "no-country" version of that exact resource.
     *
     * @param resourceId the res-id in the default (no-country) resource file
     * @param country    the country for which this should be specialized
     * @return the string corresponding to the provided res-id specifically for this country
     */
    String getCountrySpecificString(int resourceId, Country country);


    /**
     * @param resId A color resource id to pull from the context's resource.
     * @return The color value of the resource id from the app's context.
     */
    int getColor(int resId);

    /**
     * @param resId A drawable resource id to pull from the context's resource.
     * @return The drawable of the resource id from the app's context.
     */
    Drawable getDrawable(int resId);
}

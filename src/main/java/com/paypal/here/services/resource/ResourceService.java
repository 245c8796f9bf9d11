package com.paypal.here.services.resource;

import android.graphics.drawable.Drawable;

import com.paypal.android.base.domain.Country;

/**
 * Application service for determining resource information
 * without being bound to a specific implementation.
 */
public interface ResourceService {

    /**
     * gets a string resource defined by the specified R.string id
     * @return the string resource specified
     */
    String getString(int resourceId);

    /**
     * Resolves the string under the given country's locale rather than the current one.
     */
    String getCountrySpecificString(int resourceId, Country country);

    int getColor(int resourceId);

    Drawable getDrawable(int resourceId);
}

package com.paypal.android.base.commons.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;

import java.util.Locale;

/**
 * Gives access to the app's resources through the context's {@link Resources}.
 */
public class PPResourceService implements ResourceService {

    private final Context _context;
    private final Resources _resources;

    /**
     * Create a resource service backed by the resources of the given context.
     *
     * @param context
     */
    public PPResourceService(final Context context) {
        _context = context;
        // Fetched once. The same Resources object is reconfigured and then restored by
        // getCountrySpecificString.
        _resources = _context.getResources();
    }

    /**
     * @param resId A string resource id to pull from the context's resource.
     *
     * @return The string value of the resource id from the app's context.
     */
    @Override
    public String getString(final int resId) {
        // returning it
        return _resources.getString(resId);
    }

    /**
     * Temporarily switches the shared Resources configuration to the country's locale, reads the
     * string, then restores the previous locale. Metrics from the default display go into both
     * updates so that only the locale changes. The fallback read runs after the restore, so when
     * the country string is empty the caller gets the string for the original locale. Callers must
     * not depend on the configuration while the switch is in effect.
     */
    @Override
    public String getCountrySpecificString(final int resId, final Country country) {

        // grab the current config
        Configuration configuration = _resources.getConfiguration();
        // grab the existing locale
        Locale existingLocale = configuration.locale;

        // change the locale to the one of the passed in country
        configuration.locale = country.getLocale();
        // create a new display metric
        DisplayMetrics metrics = new DisplayMetrics();
        // call through to the default display to get the display metrics we would like
        ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // change the current resource configuration to the one to our liking
        _resources.updateConfiguration(configuration, metrics);

        // pull out the string
        String countrySpecificString = _resources.getString(resId);

        // revert locale back to restore the existing configuration
        configuration.locale = existingLocale;

        // change the configuration back to what it was
        _resources.updateConfiguration(configuration, metrics);

        // if the string from this country is empty then we fallback to the default one
        // in this case collapsing the default path onto the current country's path
        return StringUtils.defaultIfEmpty(countrySpecificString, _resources.getString(resId));
    }

    /**
     * @param resId A color resource id to pull from the context's resource.
     *
     * @return The color value of the resource id from the app's context.
     */
    @Override
    public int getColor(final int resId) {
        // returning it
        return _resources.getColor(resId);
    }

    /**
     * @param resId A drawable resource id to pull from the context's resource.
     *
     * @return The drawable of the resource id from the app's context.
     */
    @Override
    public Drawable getDrawable(final int resId) {
        // returning it
        return _resources.getDrawable(resId);
    }
}

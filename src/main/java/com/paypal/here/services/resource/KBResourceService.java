/*
 * Reads strings, colors and drawables from the Resources of the given Context. Country-specific
 * strings are found by switching the resources' locale to the country's locale. The string is
 * read, then the previous locale is put back.
 */
package com.paypal.here.services.resource;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.paypal.android.base.domain.Country;
import com.paypal.android.base.util.StringUtils;

import java.util.Locale;

public class KBResourceService implements ResourceService {

    private final Context _context;
    private final Resources _resources;

    public KBResourceService(Context context) {
        _context = context;
        _resources = _context.getResources();
    }

    @Override
    public String getString(int resourceId) {
        return _resources.getString(resourceId);

    }

    @Override
    public String getCountrySpecificString(int resourceId, Country country) {
        Configuration config = _resources.getConfiguration();
        // The current locale is kept so that it can be restored once the lookup is done.
        Locale prevLocale = config.locale;
        config.locale = country.getLocale();

        // TODO: are these two lines even needed?
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) _context.getSystemService("window")).getDefaultDisplay().getMetrics(dm); // TODO: pull into a resource settings service
        // Applying the changed configuration makes the next getString resolve against the
        // country's locale, using metrics from the default display.
        _resources.updateConfiguration(config, dm);

        String businessString = _resources.getString(resourceId);

        // Restoring the locale and reapplying the configuration means later lookups resolve in the
        // previous locale again.
        config.locale = prevLocale;

        // restore the previous locale
        _resources.updateConfiguration(config, dm);

        // If the country string is empty, the same resource is read again in the restored locale.
        // For example, an empty country string yields the default-locale text.
        return StringUtils.defaultIfEmpty(businessString, _resources.getString(resourceId));
    }

    @Override
    public int getColor(int resourceId) {
        return _resources.getColor(resourceId);
    }

    @Override
    public Drawable getDrawable(int resourceId) {
        return _resources.getDrawable(resourceId);
    }
}

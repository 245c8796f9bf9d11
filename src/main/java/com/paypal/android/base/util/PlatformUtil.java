package com.paypal.android.base.util;

import com.paypal.android.base.domain.Country;

import java.util.Locale;

/**
 * Locale of the device.
 */
public final class PlatformUtil {

    private PlatformUtil() {
    }

    /**
     * @return the device's default locale, or Locale.US when its country or language is empty.
     */
    public static Locale getApplicatonDefaultLocale() {
        Locale deviceLocale = Locale.getDefault();
        if (deviceLocale.getCountry().equals("") || deviceLocale.getLanguage().equals("")) {
            deviceLocale = Locale.US;
        }
        return deviceLocale;
    }

    public static Country getDeviceLocaleCountry() {
        return new Country(getApplicatonDefaultLocale().getCountry());
    }
}

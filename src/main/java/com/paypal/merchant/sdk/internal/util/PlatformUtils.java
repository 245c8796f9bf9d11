package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.util.Locale;

/**
 * Utils for platform.
 */
public final class PlatformUtils {

	/**
	 * This method will be used to return the device locale ( This will be the locale which the device is set as the default )
	 * 
	 * @return - Locale configured as the default for the device, or Locale.US if its country or language is empty
	 */
	public static final Locale getApplicatonDefaultLocale() {
		Locale deviceLocale = Locale.getDefault();
		// If either part is empty, the whole locale is replaced, language included. A bare "fr"
		// default becomes en_US.
		if (deviceLocale.getCountry().equals("") || deviceLocale.getLanguage().equals("")) {
			deviceLocale = Locale.US;
		}
		return deviceLocale;

	}

	/**
	 * This method will be used to return the device locale's country ( This will be the locale which the device is set as the default )
	 * 
	 * @return - This is the device locale's country ( This will be the locale which the device is set as the default )
	 */
	public static final Country getDeviceLocaleCountry() {
		// The country is never empty here, because an empty one triggers the Locale.US fallback.
		return new Country(getApplicatonDefaultLocale().getCountry());
	}

}

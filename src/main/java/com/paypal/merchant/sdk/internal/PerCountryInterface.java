package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.util.Currency;
import java.util.Locale;

/**
 * Country specific rules of the SDK.
 */
public interface PerCountryInterface {

    /**
     * @return the country the SDK runs in; never null
     */
    Country getDefaultCountry();

    Currency getCurrencyForCountry(Country country);

    Locale getLocaleForCountry(Country country);

    boolean isCommercialCountry(Country country);

    boolean isNonFullMobileCountry(Country country);
}

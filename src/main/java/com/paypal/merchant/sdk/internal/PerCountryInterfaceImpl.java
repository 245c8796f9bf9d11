package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.util.Currency;
import java.util.Locale;

/**
 * {@link PerCountryInterface} on the device locale and the SDK's {@link PerCountryData}.
 */
public class PerCountryInterfaceImpl implements PerCountryInterface {

    private static final String FALLBACK_COUNTRY = "US";

    /**
     * The device locale's country, or the US when the locale names none.
     */
    @Override
    public Country getDefaultCountry() {
        String code = Locale.getDefault().getCountry();
        return new Country(code != null && code.length() == 2 ? code : FALLBACK_COUNTRY);
    }

    @Override
    public Currency getCurrencyForCountry(Country country) {
        return Currency.getInstance(getLocaleForCountry(country));
    }

    @Override
    public Locale getLocaleForCountry(Country country) {
        return new Locale(Locale.getDefault().getLanguage(), country.getCode());
    }

    @Override
    public boolean isCommercialCountry(Country country) {
        return PerCountryData.isCommercialCountry(country);
    }

    @Override
    public boolean isNonFullMobileCountry(Country country) {
        return PerCountryData.isNonFullMobileCountry(country);
    }
}

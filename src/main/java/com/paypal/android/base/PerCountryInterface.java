/*
 * Declares the per-country rules that Core reaches through the implementation passed to Init:
 * dialing prefixes, phone number parsing, locale, currency, language code and feature flags. Core
 * takes getDefaultCountry as the current country and getCurrencyForCountry as its default
 * currency.
 */
package com.paypal.android.base;

import com.paypal.android.base.domain.Country;

import java.util.Currency;
import java.util.Locale;

public interface PerCountryInterface {

    public String extractCountryCodeFromPhoneNumber(String phone);

    public String getPhoneNumberRemovingCountryCode(String phone, String countryCode);

    public String stripDialingPrefix(Country country, String phoneNumber);

    public boolean supportsAccountCreation(Country country);

    /**
     * Core treats a null result as "no prefix" and leaves the device number unchanged.
     */
    public String getDialingPrefix(Country country);

    public Locale getLocaleForCountry(Country country);

    public Country getDefaultCountry();

    public boolean isCommercialCountry(Country country);

    public boolean isEUMember(Country country);

    public String getLocalizedCountryName(Country country);

    public boolean supportsPromotionalOptIn(Country country);

    public Currency getCurrencyForCountry(Country country);

    public String produceServerAcceptablePerferredLanguageCode(Country country);

    public boolean isSupportedCountry(String code);

    public boolean isNonFullMobileCountry(Country country);
}

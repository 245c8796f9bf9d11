/*
 * Adapts the static per-country lookups in PerCountryData to the PerCountryInterface contract, so
 * code holding the interface can ask about default country, names, locale, currency, EU and
 * commercial status, account-creation and opt-in support, and phone dialing prefixes. Each
 * override passes its arguments unchanged to the same-named static method and returns that result
 * as is, so handling of null or unknown countries is whatever PerCountryData does. The class holds
 * no state, so any number of instances behave identically.
 */
package com.paypal.here;

import com.paypal.android.base.PerCountryInterface;
import com.paypal.android.base.domain.Country;
import com.paypal.here.BaseUISupport.PerCountryData;

import java.util.Currency;
import java.util.Locale;

public class PphPerCountryInterface implements PerCountryInterface {

    @Override
    public Country getDefaultCountry() {
        return PerCountryData.getDefaultCountry();
    }

    @Override
    public String getLocalizedCountryName(Country country) {
        return PerCountryData.getLocalizedCountryName(country);
    }

    @Override
    public boolean isEUMember(Country country) {
        return PerCountryData.isEUMember(country);
    }

    @Override
    public String produceServerAcceptablePerferredLanguageCode(Country country) {
        return PerCountryData.produceServerAcceptablePerferredLanguageCode(country);
    }

    @Override
    public boolean supportsPromotionalOptIn(Country country) {
        return PerCountryData.supportsPromotionalOptIn(country);
    }

    @Override
    public Currency getCurrencyForCountry(Country country) {
        return PerCountryData.getCurrencyForCountry(country);
    }

    @Override
    public boolean isNonFullMobileCountry(Country country) {
        return PerCountryData.isNonFullMobileCountry(country);
    }

    @Override
    public boolean isCommercialCountry(Country country) {
        return PerCountryData.isCommercialCountry(country);
    }

    /**
     * Unlike most methods here, this takes a raw country code string rather than a Country.
     */
    @Override
    public boolean isSupportedCountry(String countryCode) {
        return PerCountryData.isSupportedCountry(countryCode);
    }

    @Override
    public String stripDialingPrefix(Country country, String phoneNumber) {
        return PerCountryData.stripDialingPrefix(country, phoneNumber);
    }

    @Override
    public String getDialingPrefix(Country country) {
        return PerCountryData.getDialingPrefix(country);
    }

    /**
     * Takes the country as a code string, whereas stripDialingPrefix takes a Country object.
     */
    @Override
    public String getPhoneNumberRemovingCountryCode(String countryCode,
                                                    String phoneNumber) {
        return PerCountryData.getPhoneNumberRemovingCountryCode(countryCode, phoneNumber);
    }

    @Override
    public String extractCountryCodeFromPhoneNumber(String phoneNumber) {
        return PerCountryData.extractCountryCodeFromPhoneNumber(phoneNumber);
    }

    @Override
    public Locale getLocaleForCountry(Country country) {
        return PerCountryData.getLocaleForCountry(country);
    }

    @Override
    public boolean supportsAccountCreation(Country country) {
        return PerCountryData.supportsAccountCreation(country);
    }
}

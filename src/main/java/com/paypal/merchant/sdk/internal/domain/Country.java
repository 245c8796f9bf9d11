/*
 * Wraps a two-letter country code, or the literal "OTHER", as a value object that can be compared,
 * hashed and passed through an Android Parcel. Equality and the hash depend only on the code
 * string. The locale lookup is handed to the SDK's per-country interface.
 */
package com.paypal.merchant.sdk.internal.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.util.HashCodeUtil;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.Locale;

public class Country implements Parcelable {
    private String countryCode;

    private Country() {
        // shouldn't make default constructor public
    }

    public Country(String countryCode) {
        // Only the length is checked, not the letters, so "US" or "zz" is accepted while "USA" or
        // "" is logged and then throws.
        if (countryCode == null || (!countryCode.equals("OTHER") && countryCode.length() != 2)) {
            Logging.e("PPHSDK", "Illegal country code <" + countryCode + ">");
            throw new InvalidArgumentException("PPHSDK", "Illegal country code <" + countryCode + ">");
        }

        this.countryCode = countryCode;
    }

    public String getCode() {
        return countryCode;
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hash(47, countryCode);
    }

    @Override
    public boolean equals(Object o) {
        boolean rtnVal = false;
        if (this == o) {
            rtnVal = true;
        } else if (o != null && getClass() == o.getClass()) {
            final Country country = (Country) o;
            rtnVal = countryCode.equals(country.countryCode);
        }
        return rtnVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryCode);
    }

    /**
     * Reads the code back without the check the string constructor applies, so the value is
     * whatever writeToParcel stored.
     */
    public Country(Parcel in) {
        countryCode = in.readString();
    }

    public String getLocalizedName() {
        return "";
    }

    public Locale getLocale() {
        return SDKCore.getPerCountryInterface().getLocaleForCountry(this);
    }

    public boolean supportsAccountCreation() {
        return false;
    }

    public Country(Country c) {
        countryCode = c.countryCode;
    }

    /**
     * CREATOR is the field the Android Parcelable mechanism looks up to rebuild instances, which
     * it does through the Parcel constructor.
     */
    public static final Parcelable.Creator<Country> CREATOR
            = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

}

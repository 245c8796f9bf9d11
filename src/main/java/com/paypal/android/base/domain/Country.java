/*
 * Holds one country code as a value object that compares equal by that code and can be written to
 * and rebuilt from an Android Parcel. The name, locale and account-creation questions are not
 * answered here; each is passed to the per-country interface that Core returns.
 */
package com.paypal.android.base.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.base.Core;
import com.paypal.android.base.util.HashCodeUtil;

import java.util.Locale;

import junit.framework.Assert;

/**
 * An immutable value class which encapsulates a unique country code.
 */
public class Country implements Parcelable {

	private String countryCode;

	public Country(String countryCode) {
		// junit's assertTrue throws when the test fails, so construction stops unless the code is
		// non-null and is either "OTHER" or exactly two characters long: "US" passes, "USA" and
		// null fail.
		Assert.assertTrue("Illegal country code <" + countryCode + ">", countryCode != null && (countryCode.equals("OTHER") || countryCode.length() == 2));
		this.countryCode = countryCode;
	}
	
	public Country(Country country) {
		this.countryCode = country.countryCode;
	}
	
	private Country() {
	}

	public String getCode() {
		return countryCode;
	}

	@Override
	public int hashCode() {
		return HashCodeUtil.hash(47, countryCode);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (this == obj) {
			result = true;
		} else if (obj == null || (getClass() != obj.getClass())) {
			result = false;
		} else {
			Country country = (Country) obj;
			result = countryCode.equals(country.countryCode);
		}
		return (result);
	}
	//----------------------------------------------------------------------------------------------
	// Parcelable
	//----------------------------------------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads back the single string that writeToParcel writes, so the two must keep the same order
	 * and layout.
	 */
	public Country(Parcel in) {
		countryCode = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(countryCode);
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		public Country createFromParcel(Parcel in) {
			return new Country(in);
		}

		public Country[] newArray(int size) {
			return new Country[size];
		}
	};

	public String getLocalizedName(){
		return Core.getPerCountryInterface().getLocalizedCountryName(this);
	}

	public Locale getLocale(){
		return Core.getPerCountryInterface().getLocaleForCountry(this);
	}

	public boolean supportsAccountCreation(){
		return Core.getPerCountryInterface().supportsAccountCreation(this);
	}
}

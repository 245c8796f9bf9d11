package com.paypal.android.base.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;

import com.paypal.android.base.Core;
import com.paypal.android.base.commons.exception.InvalidArgumentException;
import com.paypal.android.base.util.Constants;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Immutable phone number class providing validation of data and formatting. It
 * also stores country to which the phonenumber is referring.
 */
public class PhoneNumber implements Parcelable {

	private Country mCountry;
	private String mPhoneNumber;
	
	/**
	 * Matches runs of spaces, dots, dashes and parentheses; a '+' and any other character are
	 * kept.
	 */
	private static Pattern mPhoneReplace = Pattern.compile("[ .\\-\\(\\)]*");
	/**
	 * The whole string must be an optional leading '+' and 7 to 14 digits.
	 */
	private static Pattern mPhoneValid = Pattern.compile("^\\+?[0-9]{7,14}$");
	// match an optional + followed only by zeros, for invalidation
	private static Pattern mPhoneZeroes = Pattern.compile("^\\+?0+$");
	
	/**
	 * Constructor using the current country and the phone's own number for that country
	 */
	public PhoneNumber() {
		// The phone's own number is stored as Core returns it, without unformatting.
		Country country = Core.getCurrentCountry();
		init(country, Core.getPhonesPhoneNumber(country));
	}
	
	/**
	 * Constructor for a formatted phone number string within the given country
	 */
	public PhoneNumber(Country country, String phoneNumber) {
		// Delimiters are removed before stripDialingPrefix so the prefix is matched on bare
		// digits.
		init(country, Core.getPerCountryInterface().stripDialingPrefix(country, unformatPhoneNumber(phoneNumber)));
	}
	
	/**
	 * Constructor for a country code and a phone number string taken as is
	 */
	public PhoneNumber(String countryCode, String phoneNumber) {
		// Taken as is: no unformatting or prefix stripping, but Country's code check applies.
		init(new Country(countryCode), phoneNumber);
	}
	
	/**
	 * Constructor for a formatted phone number string in the current country
	 * @param phoneNumber Phone number to be passed to this object - cannot be empty or null
	 * @throws InvalidArgumentException if phoneNumber param is null or empty
	 */
	public PhoneNumber(String phoneNumber) throws InvalidArgumentException {
		// Only this constructor rejects null or empty input.
		if (phoneNumber == null || phoneNumber.length() == 0) {
			throw new InvalidArgumentException("phoneNum","Empty or null string given to PhoneNumber constructor");
		} 
		Country country = Core.getCurrentCountry();
		init(country, Core.getPerCountryInterface().stripDialingPrefix(country, unformatPhoneNumber(phoneNumber)));
	}

	private void init(Country country, String phoneNumber) {
		this.mCountry = country;
		this.mPhoneNumber = phoneNumber;
	}
	
	/**
	 * @return the calling code for the phone number's country as a String
	 */
	public String getCountryDialingCode() {		
		return Core.getPerCountryInterface().getDialingPrefix(mCountry);
	}
	
	public String getNumber() {
		return mPhoneNumber;
	}

	/**
	 * Converts this PhoneNumber to a string suitable for persisting
	 */
	public String toPersistedString() {
		return mCountry.getCode() + Constants.PhoneNumberDelimiter + mPhoneNumber;
	}
	
	/**
	 * Create PhoneNumber from a persisted string
	 */
	public static PhoneNumber fromPersistedString(String s) throws InvalidArgumentException {
		// "|" alone would be regex alternation, so it is wrapped in brackets. "US|5551234567"
		// splits into two parts; "US|" yields one, since trailing empty strings are dropped, and
		// throws.
		String[] parts = s.split("[" + Constants.PhoneNumberDelimiter + "]");
		if (parts.length != 2) {
			throw new InvalidArgumentException("s","invalid phonenumber");
		}
		// Goes through the unformatting constructor, so the number is unformatted and
		// prefix-stripped again.
		return new PhoneNumber(new Country(parts[0]), parts[1]);
	}
	
	public String toString() {
		return getNumber();
	}
	
	public String getFormattedNumber() {
		// Only a US locale gets PhoneNumberUtils formatting; other countries show the stored
		// digits.
		if (mCountry.getLocale().equals(Locale.US)) {
			return PhoneNumberUtils.formatNumber(mPhoneNumber);
		}
		
		return getNumber();
	}
	
	/**
	 * This function will clean the phone number string by removing delimiters and the starting + character
	 * @param phoneString Phone number in string format
	 * @return Phone# without delimiters and + character at start
	 */
	public static String cleanPhoneNumber(String phoneString) {
		String matchedPhoneNumber = mPhoneReplace.matcher(phoneString).replaceAll("");
		// Input that is empty after stripping is returned empty.
		if (matchedPhoneNumber.startsWith("+")) {
			matchedPhoneNumber = matchedPhoneNumber.substring(1);
		}
		return matchedPhoneNumber;
	}
	
	/**
	 * Unformat a phone number by stripping spaces, dots, dashes and parentheses
	 * @param phoneString Phone number in string format
	 * @return Unformatted phone number
	 */
	public static String unformatPhoneNumber(String phoneString) {
		return mPhoneReplace.matcher(phoneString).replaceAll("");
	}
	
	/**
	 * Check whether the phone number has a valid format
	 * @param phoneString the phone number
	 * @return true if valid
	 */
	public static boolean validatePhone(String phoneString) {
		assert (phoneString != null);
		phoneString = mPhoneReplace.matcher(phoneString).replaceAll("");
		// E.g. "(555) 123-4567" becomes "5551234567", 10 digits, valid; "+000 0000" is rejected as
		// all zeros.
		return mPhoneValid.matcher(phoneString).matches() && !mPhoneZeroes.matcher(phoneString).matches();
	}
	
	//----------------------------------------------------------------------------------------------
	// Parcelable
	//----------------------------------------------------------------------------------------------
	
	@Override
	public int describeContents() {
		return 0;
	}

	public PhoneNumber(Parcel in) {
		// Read order must match writeToParcel: country first, then number.
		mCountry = in.readParcelable(Country.class.getClassLoader());
		mPhoneNumber = in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mCountry, 0);
		dest.writeString(mPhoneNumber);
		
	}

	public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {
		public PhoneNumber createFromParcel(Parcel in) {
			return new PhoneNumber(in);
		}

		public PhoneNumber[] newArray(int size) {
			return new PhoneNumber[size];
		}
	};
}

/*
 * Formats money amounts for display, reports currency facts such as symbol position, decimal
 * separator and fraction digits, maps country codes to currency codes, and lists the supported
 * currencies. In the toFormattedCurrency methods, JPY and HKD are built by
 * formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace from the symbol, its position and a fixed
 * DecimalFormat pattern, while other currencies use a NumberFormat currency instance. All callers
 * share the static state: the formatter that getCurrencySymbolLocation switches between
 * currencies, the LOCALES cache and the lazily built supported list.
 */
package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.domain.Country;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CurrencyUtil {
	public static final String CURRENCY_HONGKONG = "HKD";
	public static final String CURRENCY_JAPAN = "JPY";
	public static final String EUR_CURRENCY = "EUR";
	public static final int CURRENCY_SYMBOL_LEFT = 0;
	
	private static final int CURRENCY_SYMBOL_RIGHT = 1;

	/**
	 * getCurrencySymbolLocation sets this shared formatter's currency on every call, so it holds
	 * whichever currency was asked for last.
	 */
	private static NumberFormat oCurrencyFormatter = DecimalFormat.getCurrencyInstance(getApplicatonDefaultLocale());

	private static Locale getApplicatonDefaultLocale() {
		Locale oLocale = Locale.getDefault();
		// A default locale without a country or without a language falls back to Locale.US.
		if (((oLocale.getCountry().equals("")) || (oLocale.getLanguage().equals("")))) {
			oLocale = Locale.US;
		}
		return oLocale;
	}

	/**
	 * @param amt
	 * @param currCode
	 * @return A string version of the currency value.
	 */
	protected static String formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(double amt, String currCode, boolean showCurrency) {
		// Passes enterAmount as false, so amounts in currencies other than JPY and HKD are divided
		// by 100.
		return formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amt, currCode, showCurrency, false);
	}

	/**
	 * @param amt
	 * @param currCode
	 * @return A string version of the currency value.
	 */
	private static String formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(double amt, String currCode, boolean showCurrency, boolean enterAmount) {
		// Example: USD 1234 with showCurrency true becomes 12.34 and is formatted "12.34", with
		// the symbol before or after it. JPY 1234 is not divided and gives "1234".
		String tempString = "";
		Locale loc = getLocaleFromCurrencyCode(currCode);
		String buffer = null;
		
		if (loc != null) {
			// Uses the symbol from the first locale whose currency is this code. Otherwise it
			// falls back to Currency.getSymbol(), which may return the code itself.
			buffer = DecimalFormatSymbols.getInstance(loc).getCurrencySymbol();
		} else {
			buffer = Currency.getInstance(currCode).getSymbol();
		}
		
		// enterAmount true forces the division by 100 even for JPY and HKD.
		if (!(currCode.equals(CURRENCY_JAPAN) || currCode.equals(CURRENCY_HONGKONG)) || enterAmount) {
			amt /= 100.0;
		}
		
		boolean showCurrencySymbol = true;

		if (getCurrencySymbolLocation(currCode) == CURRENCY_SYMBOL_RIGHT) {
			showCurrencySymbol = false;
		}
		
		String currencySymbol = "";
		
		// A symbol equal to the code is dropped, leaving only the number.
		if (!(buffer.equals(currCode))) {
			currencySymbol = buffer;
		}
		
		if (showCurrencySymbol) {
			tempString = currencySymbol;
		}
		
		if (showCurrency) {
			tempString += formatAmount(amt, currCode);
		} else {
			// Without showCurrency, the raw Double.toString form is used, e.g. 12.5 rather than
			// 12.50.
			tempString += Double.toString(amt);
		}
		
		if (!showCurrencySymbol) {
			tempString += currencySymbol;
		}
		
		return tempString;
	}

	private static final Locale LOCALE_WITH_PERIOD = Locale.US;
	private static final Locale LOCALE_WITH_COMMA = Locale.GERMANY;

	@SuppressWarnings("boxing")
	private static String formatAmount(double amt, String currCode) {
		DecimalFormat formatter = null;
		String amount = getDecimalString(currCode);
		// The German and US formatters differ only in the decimal separator here, because the
		// patterns carry no grouping.
		if (amount.equals(",")) {
			formatter = (DecimalFormat) DecimalFormat.getInstance(LOCALE_WITH_COMMA);
		} else {
			formatter = (DecimalFormat) DecimalFormat.getInstance(LOCALE_WITH_PERIOD);
		}

		String patternStr = "#######0";

		// if decimal currencies allowed, then one or more 0's should be
		// considered
		if (decimalsAllowedForCurrency(currCode)) {
			patternStr = "#####0.00";

			// The Hongkong dollar is the only dollar we allow to 1 decimal place 
			if (currCode.equalsIgnoreCase("HKD")) {
				patternStr = "#####0.0";
			}
		}

		formatter.applyPattern(patternStr);
		return formatter.format(amt);
	}

	/**
	 * This string is not in alphabetical order (GBP follows PLN), so getSupportedCurrencies sorts
	 * after parsing.
	 */
	private static String supportedISO4217Currencies = "AUD, BRL, CAD, CZK, DKK, EUR, HKD, HUF, ILS, JPY, MYR, MXN, NOK, NZD, PHP, PLN, GBP, SGD, SEK, CHF, TWD, THB, USD";

	private static List<Currency> supportedCurrencies = null;

	@SuppressWarnings("boxing")
	public static List<Currency> getSupportedCurrencies() {
		// The list is built on the first call, and the same mutable list is returned afterwards,
		// so one caller's changes are seen by all later callers.
		if (supportedCurrencies == null) {
			supportedCurrencies = new ArrayList<Currency>();
			String[] currencyCodes = supportedISO4217Currencies.split(",");
			int size = currencyCodes.length;
			for (int i = 0; i < size; i++) {
				supportedCurrencies.add(Currency.getInstance(currencyCodes[i].trim()));
			}
			Collections.sort(supportedCurrencies, new CurrencyComparator());
		}
		return supportedCurrencies;
	}

	private static String decimalsNotAllowedStrings = "JPY, HUF, TWD";

	private static boolean decimalsAllowedForCurrency(String currCode) {
		final String upperCaseCode = currCode.toUpperCase();
		// Substring search: "huf" is upper-cased and found at index 5, so decimals are not
		// allowed.
		int nRet = decimalsNotAllowedStrings.indexOf(upperCaseCode);

		if (nRet == -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Figure out where the currency symbol should located based on the currency code
	 * @param currencyCode
	 * @return the location for the currency symbol
	 */
	public static int getCurrencySymbolLocation(String currencyCode) {
		// Currency.getInstance throws IllegalArgumentException for an unknown code. Example under
		// a US default locale: USD formats as "$1,234.56", '1' is at index 1, so the symbol is on
		// the left.
		Currency currency = Currency.getInstance(currencyCode);
		oCurrencyFormatter.setCurrency(currency);
		// the symbol is on the left unless the formatted amount starts with the digits
		return oCurrencyFormatter.format(1234.56).indexOf('1') != 0 ? CURRENCY_SYMBOL_LEFT : CURRENCY_SYMBOL_RIGHT;
	}

	// This function return the string which is used as a decimal symbol
	private static String getDecimalString(String currCode) {
		// Formats 1.56 and returns "." only when a period appears after the first character; any
		// other output yields ",".
		DecimalFormat formatter = new DecimalFormat("0.00");
		Currency curr = Currency.getInstance(currCode);
		formatter.setCurrency(curr);

		double test = 1.56;
		String amount = formatter.format(test);
		if (amount.indexOf('.') > 0) {
			return ".";
		}
		return ",";
	}

	public static String getCurrencyCodeForCountry(Country country) {
		return CurrencyUtil.getCurrencyCodeForCountry(country.getCode());
	}

	public static String getCurrencyCodeForCountry(String iso2LetterCountryCode) {
		// Matching ignores case. Both GB and UK give GBP, ZA gives USD, and any unlisted code
		// falls back to USD. A null code throws NullPointerException.
		if (iso2LetterCountryCode.equalsIgnoreCase("AU")) {
			return "AUD";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("GB")) {
			return "GBP";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("UK")) {
			return "GBP";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("CA")) {
			return "CAD";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("AT")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("CZ")) {
			return "CZK";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("DK")) {
			return "DKK";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("FR")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("DE")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("HU")) {
			return "HUF";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("HK")) {
			return "HKD";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("IE")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("IT")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("NL")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("PL")) {
			return "PLN";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("PT")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("ES")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("SE")) {
			return "SEK";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("ZA")) {
			return "USD";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("NZ")) {
			return "NZD";
		} else if (iso2LetterCountryCode.equalsIgnoreCase("LT")) {
			return EUR_CURRENCY;
		} else if (iso2LetterCountryCode.equalsIgnoreCase("JP")) {
			return "JPY";
		} else {
			return "USD";
		}
	}

	private static Locale getLocaleFromCurrencyCode(String aCurrencyCode) {
		// Only hits are cached. A code no locale uses returns null and rescans every available
		// locale on each later call. The kept locale is the first match in getAvailableLocales
		// order, so a currency shared by many locales, such as EUR, gets just one of them.
		if (!LOCALES.containsKey(aCurrencyCode)) {
			Locale[] locales = NumberFormat.getAvailableLocales();
			for (Locale locale : locales) {
				String currCode = NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode();

				if (aCurrencyCode.equals(currCode)) {
					LOCALES.put(aCurrencyCode, locale);
					return locale;
				}
			}
			return null;
		} else {
			return LOCALES.get(aCurrencyCode);
		}
	}

	public static String getCurrencySymbol(String aCurrencyCode) {
		// The symbol is the one used by the first matching locale.
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(getLocaleFromCurrencyCode(aCurrencyCode));
		return symbols.getCurrencySymbol();
	}

	/**
	 * Maps currency codes to locales; getLocaleFromCurrencyCode fills it, and nothing clears it.
	 */
	private static final Map<String, Locale> LOCALES = new HashMap<String, Locale>();

	public static int getDefaultFractionDigits(String currencyCode) {
		// Same rule as BigDecimalUtils.getDefaultFractionDigits, applied to a code. A null code
		// gets 2 because equals is called on the constants.
		return CurrencyUtil.CURRENCY_JAPAN.equals(currencyCode) ? 0 : CurrencyUtil.CURRENCY_HONGKONG.equals(currencyCode) ? 1 : 2;
	}

	/**
	 * Strips trailing zeros off of decimal values, for example 19.99 will not be formatted and
	 * 19.00 will be converted to 19.
	 */
	private final static DecimalFormat STRIP_TRAILING_ZEROS_DECIMAL_FORMAT = new DecimalFormat("#.##");

	/**
	 * Rounds half-even to at most two decimals with the default locale's separator, so 19.999
	 * gives "20".
	 */
	protected static String formatStripTrailingZeros(BigDecimal val) {
		return STRIP_TRAILING_ZEROS_DECIMAL_FORMAT.format(val);
	}

	/**
	 * Returns a formatted currency string based on the passed Double value and the passed Locale.
	 *
	 * @param price
	 * @param locale
	 *
	 * @return the formatted string value.
	 */
	@Deprecated
	protected static String toFormattedCurrency(Double price, Locale locale) {
		String formattedCurrency;
		// JP and HK pass their currency code straight in, so no division by 100 happens. Other
		// locales use their own currency formatter and symbol.
		if (locale.getCountry().equals("JP")) {
			formattedCurrency = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price.doubleValue(), CURRENCY_JAPAN, true);
		} else if (locale.getCountry().equals("HK")) {
			formattedCurrency = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price.doubleValue(), CURRENCY_HONGKONG, true);
		} else {
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance(locale);
			formattedCurrency = numberFormat.format(price);
		}

		return formattedCurrency;
	}

	protected static String toFormattedCurrency(Double price, Currency currency) {
		String formattedCurrency;
		// The path is chosen by currency code rather than locale; non-JPY/HKD codes use the
		// currency formatter of the first locale found for that code.
		if (currency.getCurrencyCode().equals(CURRENCY_JAPAN)) {
			formattedCurrency = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price.doubleValue(), CURRENCY_JAPAN, true);
		} else if (currency.getCurrencyCode().equals(CURRENCY_HONGKONG)) {
			formattedCurrency = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price.doubleValue(), CURRENCY_HONGKONG, true);
		} else {
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode()));
			formattedCurrency = numberFormat.format(price);
		}
		return formattedCurrency;
	}

	protected static String toFormattedCurrencyNoSymbol(Double price, Currency currency) {
		String formattedCurrency;
		// JPY and HKD still pass showCurrency true, so their symbol is added here and removed by
		// the final filter.
		if (currency.getCurrencyCode().equals(CURRENCY_JAPAN)) {
			formattedCurrency = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price.doubleValue(), CURRENCY_JAPAN, true);
		} else if (currency.getCurrencyCode().equals(CURRENCY_HONGKONG)) {
			formattedCurrency = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(price.doubleValue(), CURRENCY_HONGKONG, true);
		} else {
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode()));
			formattedCurrency = numberFormat.format(price);
			char decimalSeparator = DecimalFormatSymbols.getInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode())).getMonetaryDecimalSeparator();
			// Example with ',' decimals and '.' grouping: "1.234,50 €" loses its periods to become
			// "1234,50 €", the comma turns into a period, and the filter leaves "1234.50".
			if (decimalSeparator != '.') {
				formattedCurrency = formattedCurrency.replace(".", "").replace(decimalSeparator, '.');
			}
		}
		// Only digits, '-' and '.' remain, so symbols and grouping separators are removed too.
		// "$1,234.50" becomes "1234.50".
		return formattedCurrency.replaceAll("[^0-9.\\-]", "");
	}

}

/*
 * Formats currency amounts into display strings and answers per-currency questions: the symbol,
 * which side it goes on, the decimal separator, the fraction digits, a country's default currency,
 * and the supported list. The formatter path for amounts in minor units goes from a string or
 * double amount to a symbol lookup through getLocaleFromCurrencyCode, then a divide-by-100 step
 * that JPY and HKD skip unless preserveAmount is set, then a symbol-side test and formatAmount.
 * Static state is shared by all callers: every getCurrencySymbolLocation call resets the currency
 * of currencyFormatter, LOCALES caches currency-to-locale hits, and supportedCurrencies is built
 * once on demand.
 */
package com.paypal.android.base.util;

import com.paypal.android.base.domain.Country;
import com.paypal.android.base.domain.CurrencyComparator;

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
import java.util.regex.Pattern;

public class CurrencyUtil {
    /**
     * These two values are what getCurrencySymbolLocation returns; the formatter only ever
     * compares against LEFT.
     */
    public static final int CURRENCY_SYMBOL_LEFT = 0;
    private static final int CURRENCY_SYMBOL_RIGHT = 1;
    public static final String CURRENCY_JAPAN = "JPY";
    public static final String CURRENCY_HONGKONG = "HKD";
    public static final String EUR_CURRENCY = "EUR";
    
	/**
	 * A single formatter shared by every caller. getCurrencySymbolLocation changes its currency on
	 * each call, so it holds whatever currency was set last.
	 */
	private static NumberFormat currencyFormatter = DecimalFormat.getCurrencyInstance(PlatformUtil.getApplicatonDefaultLocale());
	/**
	 * The codes are separated by commas and spaces; getSupportedCurrencies splits on the comma and
	 * trims each piece.
	 */
	private static String supportedISO4217Currencies = "AUD, BRL, CAD, CZK, DKK, EUR, HKD, HUF, ILS, JPY, MYR, MXN, NOK, NZD, PHP, PLN, GBP, SGD, SEK, CHF, TWD, THB, USD";
    /**
     * decimalsAllowedForCurrency searches this text, so these codes are formatted with no fraction
     * digits.
     */
    private static String decimalsNotAllowedStrings = "JPY, HUF, TWD";
	
    /**
     * These two locales are used only for their separators: US gives a period and Germany gives a
     * comma as the decimal mark.
     */
    private static final Locale LOCALE_WITH_PERIOD = Locale.US;
	private static final Locale LOCALE_WITH_COMMA = Locale.GERMANY;
    private static final DecimalFormat STRIP_TRAILING_ZEROS_DECIMAL_FORMAT = new DecimalFormat("#.##");
	
	/**
	 * Filled by getLocaleFromCurrencyCode with currency code to locale. Only hits are stored.
	 */
	private static final Map<String, Locale> LOCALES = new HashMap<String, Locale>();

	/**
	 * Passes preserveAmount as false, so JPY and HKD amounts are not divided by 100 and other
	 * currencies are.
	 */
	protected static String formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(double amount, String currencyCode, boolean insertGroupingSeparator) {
		return formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, currencyCode, insertGroupingSeparator, false);
	}

    /**
     * @param amountAsInCents String number in minor currency units
     * @param curCode currency code to return
     * @param insertGroupingSeparator true to show amount with grouping separator (ie [,]), false to display number
     *    without grouping separator
     * @return amountAsString formatted
     */
    protected static String formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(String amountAsInCents, String curCode, boolean insertGroupingSeparator, boolean preserveAmount) {
        // Double.valueOf throws NumberFormatException on text that is not a number. HKD is first
        // divided by 10 here: "1234" HKD becomes 123.4, the private overload then skips the divide
        // by 100, and the result reads "123.4".
        Double result = Double.valueOf(amountAsInCents);
        if (curCode.equals(CURRENCY_HONGKONG)) {
            result /= 10;
        }
        return formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(result, curCode, insertGroupingSeparator, preserveAmount);
    }

    
	/**
	 * Formats an amount into currency with its currency symbol and no space
	 *
	 * @param amount         Amount should be in cents (/ decimal unit)
	 * @param currencyCode   Current Currency code
	 * @return              Currency in Localized string form
	 */
	private static String formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(double amount, String currencyCode, boolean insertGroupingSeparator, boolean preserveAmount) {
		String currencySymbol;

		// The symbol comes from a locale that uses this currency. If no locale does, the
		// Currency's own symbol for the default locale is used instead.
		Locale locale = getLocaleFromCurrencyCode(currencyCode);
		if (locale != null) {		
			 currencySymbol = DecimalFormatSymbols.getInstance(locale).getCurrencySymbol();
		} else {
			Currency c = Currency.getInstance(currencyCode);
			currencySymbol = c.getSymbol();
		}

        // Do not divide amount by 100 for jpy and hkd UNLESS specifically instructed to
        if (!currencyCode.equals(CURRENCY_JAPAN) && !currencyCode.equals(CURRENCY_HONGKONG) || preserveAmount) {
            // Because && binds tighter than ||, the division happens for every currency other than
            // JPY and HKD, and for all currencies when preserveAmount is true. "1234" USD becomes
            // 12.34, and "500" JPY with preserveAmount false stays 500.
            amount = amount / 100;
        }
		// The value is true when the symbol goes before the amount, as judged in the application's
		// default locale.
		boolean currencySymbolLocation = (getCurrencySymbolLocation(currencyCode) == CURRENCY_SYMBOL_LEFT);

		// When the symbol is just the code, as with "CZK", it is dropped so that the amount shows
		// bare.
		currencySymbol = (currencySymbol.equals(currencyCode)) ? "" : currencySymbol;
		
		//JPY currency MUST be whole number even through a no-decimal-units policy is technically violated
		String val = (insertGroupingSeparator) ? formatAmount(amount, currencyCode) : Double.toString(amount);
		
		// Both branches give the same result: the symbol and then the amount when it sits on the
		// left, for example "$" + "12.34".
		if (currencySymbolLocation) {
			return ((currencySymbolLocation) ? currencySymbol : "") + 
			val + 
			((currencySymbolLocation) ? "" : currencySymbol); 
		}
		else {
			// Here the symbol sits on the right, so the amount comes first and the symbol is
			// appended, for example "12.34" + "€".
			return (currencySymbolLocation? currencySymbol : "") + 
			val + 
			(!currencySymbolLocation? currencySymbol : ""); 
		}
	}
	
	
	/**
	 * The separator style comes from getDecimalString. The patterns have no grouping separator and
	 * fix the number of fraction digits: two, one for HKD, none for codes in
	 * decimalsNotAllowedStrings. So USD 1234.5 gives "1234.50", and in comma style it gives
	 * "1234,50".
	 */
	private static String formatAmount(double amount, String currencyCode) {
		DecimalFormat formatter;
		
		if (getDecimalString(currencyCode).equals(",")) {
			formatter = (DecimalFormat) DecimalFormat.getInstance(LOCALE_WITH_COMMA);
		} else {
			formatter = (DecimalFormat) DecimalFormat.getInstance(LOCALE_WITH_PERIOD);
		}
        if (decimalsAllowedForCurrency(currencyCode)) {
            if (currencyCode.equalsIgnoreCase(CURRENCY_HONGKONG)) {
                formatter.applyPattern("#####0.0");
            } else {
                formatter.applyPattern("#####0.00");
            }
		} else {
            formatter.applyPattern("#######0");
        }
		return formatter.format(amount);
	}
	
    /**
     * @return list of currencies supported by our client
     */
    public static List<Currency> getSupportedCurrencies() {
        // The list is built on the first call and the same list object is returned every time
        // after, so a change a caller makes to it is seen by later callers. Currency.getInstance
        // throws for a code it does not know.
        if (supportedCurrencies == null) {
        	
        	supportedCurrencies = new ArrayList<Currency>();
        	String[] supportedCurrencyCodes = supportedISO4217Currencies.split(",");
        	for (String code : supportedCurrencyCodes) {
        		supportedCurrencies.add(Currency.getInstance(code.trim()));
        	}
        	Collections.sort(supportedCurrencies, new CurrencyComparator());
        }
        return supportedCurrencies;
    }
    
    /**
     * Stays null until the first call to getSupportedCurrencies.
     */
    private static List<Currency> supportedCurrencies = null;
    
	private static boolean decimalsAllowedForCurrency(String currencyCode) {
		// The search is case-insensitive because the code is upper-cased first, so "huf" is found
		// in the list and gets false.
		return !(decimalsNotAllowedStrings.indexOf(currencyCode.toUpperCase()) != -1);
	}
	
	public static int getCurrencySymbolLocation(String currencyCode) {
		// The currency set here stays on the shared formatter after the call. A sample amount is
		// formatted; if its first digit opens the string, the symbol is on the right. "$1,234.56"
		// has '1' at index 1, which gives LEFT, and "1.234,56 €" has it at 0, which gives RIGHT.
		currencyFormatter.setCurrency(Currency.getInstance(currencyCode));		
		return (currencyFormatter.format(1234.56).indexOf('1') == 0) ?
				CURRENCY_SYMBOL_RIGHT : CURRENCY_SYMBOL_LEFT;
	}
	
	private static String getDecimalString(String currencyCode) {
		// The pattern is not a currency pattern, so the separator in the output comes from the
		// symbols this DecimalFormat was built with. "1.56" gives "." and "1,56" gives ",".
		DecimalFormat formatter = new DecimalFormat("0.00");
		
		Currency curCurrency= Currency.getInstance(currencyCode);
		formatter.setCurrency(curCurrency);

		return (formatter.format(1.56).indexOf('.') > 0)? "." : ",";
	}

	public static String getCurrencyCodeForCountry(Country countryCode){
		return getCurrencyCodeForCountry(countryCode.getCode());
	}

	/**
	 * Matching ignores case, and anything not listed, "OTHER" included, falls through to USD. "UK"
	 * is accepted alongside GB, and ZA maps to USD. For example, "de" gives "EUR".
	 */
	public static String getCurrencyCodeForCountry(String countryCode) {
		String currencyCode = "USD"; // default    
	
		if (countryCode.equalsIgnoreCase(Constants.CC_AU_Australia)) {
			currencyCode = "AUD";
		} else if (countryCode.equalsIgnoreCase(Constants.CC_GB_GreatBritain) || countryCode.equalsIgnoreCase("UK")) {
			currencyCode = "GBP";
		} else if (countryCode.equalsIgnoreCase(Constants.CC_CA_Canada)) {
			currencyCode = "CAD";
		} else if (countryCode.equalsIgnoreCase("AT")) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase("CZ")) {
			currencyCode = "CZK";
		} else if (countryCode.equalsIgnoreCase("DK")) {
			currencyCode = "DKK";
		} else if (countryCode.equalsIgnoreCase(Constants.CC_FR_France)) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase(Constants.CC_DE_Germany)) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase("HU")) {
			currencyCode = "HUF";
		} else if (countryCode.equalsIgnoreCase("HK")) { 
			currencyCode = "HKD";			
		} else if (countryCode.equalsIgnoreCase("IE")) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase("IT")) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase(Constants.CC_NL_Netherlands)) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase("PL")) {
			currencyCode = "PLN";
		} else if (countryCode.equalsIgnoreCase("PT")) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase("ES")) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase("SE")) {
			currencyCode = "SEK";
		} else if (countryCode.equalsIgnoreCase(Constants.CC_ZA_SouthAfrica)) {
			currencyCode = "USD";
		} else if (countryCode.equalsIgnoreCase(Constants.CC_NZ_NewZeland)) {
			currencyCode = "NZD";
		} else if (countryCode.equalsIgnoreCase("LT")) {
			currencyCode = "EUR";
		} else if (countryCode.equalsIgnoreCase("JP")) {
			currencyCode = "JPY";
		} else {
			currencyCode = "USD";
		}
		
		return currencyCode;
	}

	private static Locale getLocaleFromCurrencyCode(String currencyCode) {
		// Caches the first available locale whose currency matches. A miss is not cached, so it
		// rescans all locales each time. The default locale is tried first, so its own currency
		// keeps the symbol it has there whatever the platform's locale order (the screens strip
		// that symbol from formatted amounts); other currencies take the first match in that order.
		if (!LOCALES.containsKey(currencyCode)) {
			Locale defaultLocale = Locale.getDefault();
			if (currencyCode.equals(NumberFormat.getCurrencyInstance(defaultLocale).getCurrency().getCurrencyCode()))
			{
				LOCALES.put(currencyCode, defaultLocale);
				return defaultLocale;
			}
			for (Locale locale : NumberFormat.getAvailableLocales())
			{
				if (currencyCode.equals(NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode()))
				{
					LOCALES.put(currencyCode, locale);
					return locale;
				}
			}		
		} else {
			 return LOCALES.get(currencyCode);
		}
		
		// Reached only when no available locale uses this currency. Such a miss is not stored, so
		// the next call scans the locales again.
		return null;
	}
	
	public static String getCurrencySymbol(String currencyCode) {
		// Returns the symbol as written in the locale found for this currency, which is the
		// default locale when that locale uses the currency.
		return DecimalFormatSymbols.getInstance(getLocaleFromCurrencyCode(currencyCode)).getCurrencySymbol();
	}

	/**
	 * The number of digits allowed after the decimal point.
	 */
	public static int getDefaultFractionDigits(String currencyCode) {
		// The match is exact and case-sensitive, so "jpy" gets 2. BigDecimalUtils.formatAsAmount
		// uses this value as the scale, so 12.345 USD becomes 12.35 with HALF_UP rounding.
		return "JPY".equals(currencyCode) ? 0 :
				"HKD".equals(currencyCode) ? 1 : 2;
	}

    /**
     * Removes the trailing zeroes. This makes the amount useful when doing calculations.
     * NOTE: THIS HAS NO FORMATTING APPLIED. DO NOT SHOW THIS TO THE END USER
     * @param amount
     * @return BigDecimal in a String
     */
    protected static String formatStripTrailingZeros(BigDecimal amount) {
        // The shared "#.##" format keeps at most two fraction digits and drops trailing zeros, so
        // 12.50 gives "12.5" and 3.00 gives "3". Its decimal separator comes from the default
        // locale in force when the class loaded.
        return STRIP_TRAILING_ZEROS_DECIMAL_FORMAT.format(amount);
    }

    
    /**
     * The country of the locale decides the route. JP and HK go to the minor-unit formatter with
     * no divide by 100, so 500.0 is shown as 500 yen. Every other locale uses the platform
     * currency format for that locale.
     */
    @Deprecated
    protected static String toFormattedCurrency(Double amount, Locale locale) {
        String formattedValue = null;
        if (locale.getCountry().equals("JP")) {
            formattedValue = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, CURRENCY_JAPAN, true);
        } else if (locale.getCountry().equals("HK")) {
            formattedValue = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, CURRENCY_HONGKONG, true);
        } else {
            formattedValue = NumberFormat.getCurrencyInstance(locale).format(amount);
        }
        return formattedValue;
    }

    /**
     * JPY and HKD take the minor-unit formatter without the divide by 100. Any other currency is
     * formatted in the locale cached for it, so USD 12.5 with en_US gives "$12.50".
     */
    protected static String toFormattedCurrency(Double amount, Currency currency) {
        String formattedValue = null;
        if (currency.getCurrencyCode().equals(CURRENCY_JAPAN)) {
            formattedValue = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, CURRENCY_JAPAN, true);
        } else if (currency.getCurrencyCode().equals(CURRENCY_HONGKONG)) {
            formattedValue = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, CURRENCY_HONGKONG, true);
        } else {
            formattedValue = NumberFormat.getCurrencyInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode())).format(amount);
        }
        return formattedValue;
    }

    protected static String toFormattedCurrencyNoSymbol(Double amount, Currency currency) {
        String formattedValue = null;
        // This separator applies to JPY and HKD. For every other currency it is replaced below
        // with the monetary separator of the locale that formatted the amount, so both sides of
        // the strip use the same character.
        char decimalSeparator = getDecimalString(currency.getCurrencyCode()).charAt(0);
        if (currency.getCurrencyCode().equals(CURRENCY_JAPAN)) {
            formattedValue = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, CURRENCY_JAPAN, true);
        } else if (currency.getCurrencyCode().equals(CURRENCY_HONGKONG)) {
            formattedValue = formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, CURRENCY_HONGKONG, true);
        } else {
            formattedValue = NumberFormat.getCurrencyInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode())).format(amount);
            decimalSeparator = DecimalFormatSymbols.getInstance(getLocaleFromCurrencyCode(currency.getCurrencyCode())).getMonetaryDecimalSeparator();
        }
        // Only digits and the decimal separator survive, the separator becoming a period, so
        // symbol, grouping and any minus sign go: "$1,234.56" gives "1234.56".
        return formattedValue.replaceAll("[^0-9" + Pattern.quote(String.valueOf(decimalSeparator)) + "]", "").replace(decimalSeparator, '.');
    }
}

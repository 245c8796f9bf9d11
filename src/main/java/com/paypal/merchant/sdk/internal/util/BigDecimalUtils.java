/*
 * Rounds amounts half up to a fixed number of decimals and returns them as plain strings or
 * doubles. The tax methods always round to two decimals. The other formatters take the digit count
 * from getDefaultFractionDigits, using either the passed Currency or SDKCore.getDefaultCurrency().
 * double and String inputs are first turned into BigDecimal.
 */
package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.internal.SDKCore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

public class BigDecimalUtils {

	/**
	 * Both single-argument BigDecimal formatters overwrite this with SDKCore.getDefaultCurrency()
	 * before reading it, so a value stored by setCurrency is replaced there.
	 */
	private static Currency _currency = null;
	
	public static String formatAsString(double decimal) {
		// new BigDecimal(double) keeps the double's exact binary value, so rounding acts on that
		// value rather than on its printed form.
		BigDecimal decimalValue = new BigDecimal(decimal);
		return formatAsString(decimalValue);		
	}

	public static boolean isZero(BigDecimal value) {
		// Null counts as zero. compareTo ignores scale, so 0.00 is also zero, where equals would
		// say it is not.
		return (value == null) || value.compareTo(BigDecimal.ZERO) == 0;
	}
		
	public static Double formatAsDouble(double decimal) {
		BigDecimal decimalValue = new BigDecimal(decimal);
		return formatAsDouble(decimalValue);	
	}
		
	public static String formatAsString(String decimal) {
		// Throws NumberFormatException if the string is not a decimal number.
		BigDecimal decimalValue = new BigDecimal(decimal);
		return formatAsString(decimalValue);	
	}
	
	public static Double formatAsDouble(String decimal) {
		BigDecimal decimalValue = new BigDecimal(decimal);
		return formatAsDouble(decimalValue);
	}
	
	//This creates a string with 2 decimal places
	public static String formatTaxAsString(double decimal) {
		BigDecimal decimalValue = new BigDecimal(decimal);
		decimalValue = decimalValue.setScale(2, BigDecimal.ROUND_HALF_UP);
		return decimalValue.toPlainString();		
	}
	
	//This creates a double with 2 decimal places
	public static Double formatTaxAsDouble(double decimal) {
		BigDecimal decimalValue = new BigDecimal(decimal);
		decimalValue = decimalValue.setScale(2, BigDecimal.ROUND_HALF_UP);
		// The double keeps no scale, so 1.50 comes back as 1.5.
		return decimalValue.doubleValue();		
	}
	
	public static String formatTaxAsString(String decimal) {
		BigDecimal decimalValue = new BigDecimal(decimal);
		decimalValue = decimalValue.setScale(2, BigDecimal.ROUND_HALF_UP);		
		return decimalValue.toPlainString();
	}
	
	//This creates a string with 2 decimal places, rounding half up
	public static String formatTaxAsString(BigDecimal decimal) {
		decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);		
		return decimal.toPlainString();
	}
	
	
	public static Double formatTaxAsDouble(String decimal) {
		BigDecimal decimalValue = new BigDecimal(decimal);
		decimalValue = decimalValue.setScale(2, BigDecimal.ROUND_HALF_UP);	
		return decimalValue.doubleValue();
	}
	
	public static String formatAsString(BigDecimal decimalValue) {		
		_currency = SDKCore.getDefaultCurrency();
		// Example: 12.345 gives "12.35" under a USD default, "12" under JPY and "12.3" under HKD.
		decimalValue = decimalValue.setScale(getDefaultFractionDigits(_currency), BigDecimal.ROUND_HALF_UP);
		return decimalValue.toPlainString();
	}
	
	public static Double formatAsDouble(BigDecimal decimalValue) {		
		_currency = SDKCore.getDefaultCurrency();
		decimalValue = decimalValue.setScale(getDefaultFractionDigits(_currency), BigDecimal.ROUND_HALF_UP);
		return decimalValue.doubleValue();
	}
	
	public static String formatAsString(BigDecimal decimalValue, Currency currency) {	
		decimalValue = decimalValue.setScale(getDefaultFractionDigits(currency), BigDecimal.ROUND_HALF_UP);
		return decimalValue.toPlainString();
	}
	
	public static Double formatAsDouble(BigDecimal decimalValue, Currency currency) {	
		decimalValue = decimalValue.setScale(getDefaultFractionDigits(currency), BigDecimal.ROUND_HALF_UP);
		return decimalValue.doubleValue();
	}
	
	/**
	 * JPY gives 0, HKD gives 1 and every other code gives 2. A null currency throws
	 * NullPointerException.
	 */
	public static int getDefaultFractionDigits(Currency currency) {
		if (currency.getCurrencyCode().equals(CurrencyUtil.CURRENCY_JAPAN)) {
			return 0;
		} 
		else if (currency.getCurrencyCode().equals(CurrencyUtil.CURRENCY_HONGKONG)) {
			return 1;
		}
		else { 
			return 2;
		}
	}

	public static void setCurrency(Currency code) {
		_currency = code;
	}
	
	public static BigDecimal roundingQuantityFraction(BigDecimal val){
		
		// Null passes through unchanged; otherwise 1.005 becomes 1.01.
		if(val!=null){
			return val.setScale(2, RoundingMode.HALF_UP);
		}	
		return null;
	}
}

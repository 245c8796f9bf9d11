package com.paypal.android.base.util;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

/**
 * An immutable class that encapsulates an amount of money expressed in the context of a {@link Currency}.
 */
public class Money {
	private BigDecimal _amount;
	private Currency _currency;

	public Money(String amount, String currencyCode) {
		// An unknown currency code throws IllegalArgumentException; a non-numeric amount throws
		// NumberFormatException.
		this(new BigDecimal(amount), Currency.getInstance(currencyCode));
	}

	public Money(BigDecimal amount, String currencyCode) {
		this(amount, Currency.getInstance(currencyCode));
	}

	public Money(BigDecimal amount, Currency currency) {
		_amount = amount;
		_currency = currency;
	}
	
	@Override
	public String toString() {
		// Returns the display string with symbol, not the raw amount.
		return formattedCurrencyAsStringWithSymbol();
	}

	public Currency getCurrency() {
		return _currency;
	}

	public BigDecimal getAmount() {
		return _amount;
	}
	
	/**
	 * Get a fully localized currency string from BigDecimal
	 */
	public String formattedCurrencyAsStringWithSymbol() {
		// The amount is in major units and passes through double before formatting.
		return CurrencyUtil.toFormattedCurrency(_amount.doubleValue(), _currency);
	}
	
	/**
	 * Get a localized currency string from BigDecimal without the currency symbol
	 */
	public String formattedCurrencyAsStringNoSymbol() {
		// Same formatting as above, then reduced to digits and periods.
		return CurrencyUtil.toFormattedCurrencyNoSymbol(_amount.doubleValue(), _currency);
	}
		
	@Deprecated
	public static String formatPlainAmount(String amount, String currencyCode) {
		return formatPlainAmount(amount, currencyCode, true, false);
	}
	
	@Deprecated
	public static String formatPlainAmount(String amount, String currencyCode, boolean insertGroupingSeparator, boolean preserveAmount) {
		// Here the amount string is in minor units; see CurrencyUtil for the JPY and HKD
		// exceptions.
		return CurrencyUtil.formatAmountWithoutDecimalWithCurrencySymbolAndNoSpace(amount, currencyCode, insertGroupingSeparator, preserveAmount);
	}

	@Deprecated
	public static String toFormattedCurrency(Double amount, Locale locale) {
	    return CurrencyUtil.toFormattedCurrency(amount, locale);
	}
	
	/**
     * Removes the trailing zeroes. This makes the amount useful when doing calculations.
     * NOTE: THIS HAS NO FORMATTING APPLIED. DO NOT SHOW THIS TO THE END USER
     * @param amount
     * @return BigDecimal in a String
     */
    @Deprecated
    public static String formatStripTrailingZeros(BigDecimal amount) {
        return CurrencyUtil.formatStripTrailingZeros(amount);    
    }
    
    //Money math
    
    public boolean isZero() {
        // compareTo ignores scale, so 0.00 counts as zero.
        return BigDecimalUtils.areAmountsEquals(_amount, BigDecimal.ZERO);
    }
    
    public boolean isPositive() {
        if (isZero()) {
            return false;
        }
        return BigDecimalUtils.isFirstAmountBigger(_amount, BigDecimal.ZERO);
    }
    
    public boolean isNegative() {
        if (isZero()) {
            return false;
        }
        return BigDecimalUtils.isSecondAmountBigger(_amount, BigDecimal.ZERO);
    }
    
    public boolean greaterThanOrEqualTo(Money amount) {
        // Compares amounts only; the currencies of both values are never checked.
        return (this.equalsAmount(amount) || this.greaterThan(amount));
    }
    
    public boolean lessThanOrEqualTo(Money amount) {
        return (this.equalsAmount(amount) || this.lessThan(amount));
    }
    
    public boolean greaterThan(Money amount) {
        // A null argument throws NullPointerException.
        return BigDecimalUtils.isFirstAmountBigger(_amount, amount._amount);
    }
    
    public boolean equalsAmount(Money amount) {
        return BigDecimalUtils.areAmountsEquals(_amount, amount._amount);
    }
    
    public boolean lessThan(Money amount) {
        return BigDecimalUtils.isSecondAmountBigger(_amount, amount._amount);
    }
}

package com.paypal.android.base.util;

import com.paypal.android.base.Core;

import java.math.BigDecimal;
import java.util.Currency;

public class BigDecimalUtils {
	/**
	 * Read once at class load; setCurrency replaces it for every caller.
	 */
	private static Currency _currency = Core.getDefaultCurrency();
	private static final Integer PERCENTAGE_PRECISION = 3;
	
	public static String formatAsString(BigDecimal amount) {		
		return formatAsAmount(amount).toPlainString();
	}
	
	public static BigDecimal formatAsPercentage(BigDecimal percentage) {
		// E.g. 12.34567 gives 12.346 and 0.0005 gives 0.001, rounding half up.
		return percentage.setScale(PERCENTAGE_PRECISION, BigDecimal.ROUND_HALF_UP);
	}
	
	public static BigDecimal formatAsBigDecimal(String amount) {
		
		// Non-numeric text throws NumberFormatException.
		BigDecimal amountAsBigDecimal = new BigDecimal(amount);
		return formatAsAmount(amountAsBigDecimal);
	}

	public static BigDecimal formatAsAmount(BigDecimal amount){
		// Scale follows getDefaultFractionDigits: 2.345 USD gives 2.35, 2.5 JPY gives 3, 2.35 HKD
		// gives 2.4.
		return amount.setScale(CurrencyUtil.getDefaultFractionDigits(_currency.getCurrencyCode()), BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Set the default currency to use in {@link #formatAsAmount(BigDecimal)}
	 */
	public static void setCurrency(Currency currency) {
		_currency = currency;
	}
	
	/**
	 * Is first amount greater than or equal to second
	 * @param firstAmount
	 * @param secondAmount
	 * @return firstAmount >= secondAmount
	 */
	public static boolean isFirstAmountGreaterThanOrEqual(BigDecimal firstAmount, BigDecimal secondAmount) {
		// BigDecimal.compareTo returns only -1, 0 or 1 and ignores scale, so 2.0 and 2.00 compare
		// equal.
		int result = firstAmount.compareTo(secondAmount);
		return result == 0 | result == 1;
	}

	/**
	 * Is first amount greater than second
	 * @param firstAmount
	 * @param secondAmount
	 * @return firstAmount > secondAmount
	 */
	public static boolean isFirstAmountBigger(BigDecimal firstAmount, BigDecimal secondAmount) {
		int result = firstAmount.compareTo(secondAmount);
		return result == 1;
	}
	
	/**
	 * Is second amount bigger than first
	 * @param firstAmount
	 * @param secondAmount
	 * @return firstAmount < secondAmount
	 */
	public static boolean isSecondAmountBigger(BigDecimal firstAmount, BigDecimal secondAmount) {
		int result = firstAmount.compareTo(secondAmount);
		return result == -1;
	}

	/**
	 * Are amounts equals
	 * @param firstAmount
	 * @param secondAmount
	 * @return firstAmount == secondAmount
	 */
	public static boolean areAmountsEquals(BigDecimal firstAmount, BigDecimal secondAmount) {
		int result = firstAmount.compareTo(secondAmount);
		return result == 0;
	}
}

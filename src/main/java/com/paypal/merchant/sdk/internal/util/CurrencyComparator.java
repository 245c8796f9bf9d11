/*
 * Orders Currency objects alphabetically by their ISO 4217 code string.
 */
package com.paypal.merchant.sdk.internal.util;

import java.util.Comparator;
import java.util.Currency;

public class CurrencyComparator implements Comparator<Currency>
{
	@Override
	public int compare(Currency o1, Currency o2)
	{
		return o1.getCurrencyCode().compareTo(o2.getCurrencyCode());
	}
}

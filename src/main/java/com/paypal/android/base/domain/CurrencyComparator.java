/*
 * Orders currencies by their code text, so AUD comes before BRL; CurrencyUtil sorts its supported
 * list with it.
 */
package com.paypal.android.base.domain;

import java.util.Comparator;
import java.util.Currency;

public class CurrencyComparator implements Comparator<Currency> {

	@Override
	public int compare(Currency first, Currency second) {
		return first.getCurrencyCode().compareTo(second.getCurrencyCode());
	}

}

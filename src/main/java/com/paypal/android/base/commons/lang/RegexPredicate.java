/*
 * Matches a whole string against a regex compiled on every apply call; pattern "[0-9]+" accepts
 * "123" but rejects "12a".
 */
package com.paypal.android.base.commons.lang;

import java.util.regex.Pattern;

public class RegexPredicate implements Predicate<String> {
	private final String _pattern;
	
	public RegexPredicate(String pattern) {
		this._pattern = pattern;
	}

	@Override
	public boolean apply(String input) {
		return Pattern.compile(this._pattern).matcher(input).matches();
	}
}

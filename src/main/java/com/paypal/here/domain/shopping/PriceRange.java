/*
 * Holds a minimum and maximum price exactly as given; the constructor does not check their order
 * or nulls.
 */
package com.paypal.here.domain.shopping;

import java.math.BigDecimal;

public class PriceRange {
	
	BigDecimal _minPrice;
	BigDecimal _maxPrice;
	
	public PriceRange(BigDecimal min, BigDecimal max) {
		_minPrice = min;
		_maxPrice = max;
	}

	public BigDecimal getMinPrice() {
		return _minPrice;
	}

	public BigDecimal getMaxPrice() {
		return _maxPrice;
	}
}

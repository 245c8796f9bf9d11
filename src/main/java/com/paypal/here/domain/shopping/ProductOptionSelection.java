package com.paypal.here.domain.shopping;

/**
 * An enumeration containing different selection types for product options
 *
 */
public enum ProductOptionSelection {
    /**
     * any number of options
     */
    any,

    /**
     * exactly 1 from list
     */
    exactlyOne,

    /**
     * at most 1 options from list
     */
    atMostOne

}

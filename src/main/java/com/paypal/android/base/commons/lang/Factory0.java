/*
 * Creates a T without any input.
 */
package com.paypal.android.base.commons.lang;

public interface Factory0<T> {
	T create();
}

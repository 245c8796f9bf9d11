/*
 * Callback that takes one input of type S and returns a T.
 */
package com.paypal.android.base.commons.lang;

public interface Action<T, S> {
	public T invoke(S obj);
}

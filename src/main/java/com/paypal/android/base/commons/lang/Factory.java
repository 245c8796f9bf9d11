/*
 * Creates a T from one input of type S.
 */
package com.paypal.android.base.commons.lang;

public interface Factory<T, S> {
    T create(S obj);
}

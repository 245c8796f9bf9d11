/*
 * Tests one input and returns whether it passes.
 */
package com.paypal.android.base.commons.lang;

public interface Predicate<T> {
    boolean apply(T input);
}

/*
 * Callback that takes no input and returns nothing.
 */
package com.paypal.android.base.commons.lang;

public interface Function0 {
    void invoke();
}

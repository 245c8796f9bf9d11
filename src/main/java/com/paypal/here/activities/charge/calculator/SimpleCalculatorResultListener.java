/*
 * Callbacks for calculator progress, the final result and clear-cart taps.
 */
package com.paypal.here.activities.charge.calculator;

public interface SimpleCalculatorResultListener {

    void onCalculatorEntryDone(String result);

    void onCalculatorUpdate(String expression, String result);

    void onClearCartTapped();
}

package com.paypal.merchant.sdk.internal;

/**
 * Keys pressed on a reader's keypad.
 */
public interface CardReaderKeyboardListener {

    void onConfirmPressed();

    void onCancelPressed();

    /**
     * @param numericData the digits typed on the keypad
     */
    void onNumericDataReceived(String numericData);
}

package com.paypal.merchant.sdk.internal;

/**
 * {@link CardReaderKeyboardListener} that ignores every key; override the ones of interest.
 */
public class CardReaderKeyboardListenerAdapter implements CardReaderKeyboardListener {

    @Override
    public void onConfirmPressed() {
    }

    @Override
    public void onCancelPressed() {
    }

    @Override
    public void onNumericDataReceived(String numericData) {
    }
}

package com.paypal.merchant.sdk.internal;

/**
 * Keys of the card reader data held in a card's secure data.
 */
public final class CreditCardInternals {

    /**
     * The key serial number (KSN) of the reader's encryption key.
     */
    public static final String KSN_TAG = "ksn";

    private CreditCardInternals() {
    }
}

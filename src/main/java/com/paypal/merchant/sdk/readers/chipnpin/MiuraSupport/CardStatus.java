package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * Where the card stands as Bond sees it from the reader's card events.
 */
public enum CardStatus {
    /** No transaction and no card events asked for. */
    IDLE,
    /** Card events were asked for and none has come yet. */
    LISTENING,
    /** A card sits in the chip slot. */
    PRESENT,
    /** The card was taken out, or was never put in. */
    NOT_PRESENT
}

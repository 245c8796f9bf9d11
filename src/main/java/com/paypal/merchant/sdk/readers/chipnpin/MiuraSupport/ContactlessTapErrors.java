package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * Why a contactless tap did not complete, as the reader reports it in SW2 after SW1 9F.
 */
public enum ContactlessTapErrors {
    /** No card was tapped in time (9F 42). */
    ContactlessTimeout,
    /** The card asks to be inserted or swiped instead (9F C1). */
    InsertOrSwipeRequested,
    /** The card cannot be used contactless (9F C2). */
    TryDifferentCard,
    /** The card asks to be inserted instead (9F C3). */
    InsertRequested,
    /** The contactless reader failed (9F CF). */
    HardwareError
}

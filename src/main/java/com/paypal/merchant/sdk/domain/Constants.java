package com.paypal.merchant.sdk.domain;

/**
 * Constants shared by the SDK and the card readers.
 */
public final class Constants {

    private Constants() {
    }

    public enum ReaderConnectionStatus {
        Connected,
        Disconnected
    }
}

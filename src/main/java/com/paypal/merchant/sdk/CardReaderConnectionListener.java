package com.paypal.merchant.sdk;

import java.util.List;

/**
 * Receives reader connection events of the CardReaderManager, on the main thread.
 */
public interface CardReaderConnectionListener {

    void onPaymentReaderConnected(CardReaderListener.ReaderTypes readerType,
                                  CardReaderListener.ReaderConnectionTypes connectionType);

    void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType);

    /**
     * @param isOptional true when the update is only recommended, false when it is required
     */
    void onConnectedReaderNeedsSoftwareUpdate(boolean isOptional);

    void onConnectedReaderSoftwareUpdateComplete();

    /**
     * More than one reader is connected; the application may choose the active one.
     */
    default void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> readerTypes) {
    }

    default void onActiveReaderChanged(CardReaderListener.ReaderTypes activeReader) {
    }
}

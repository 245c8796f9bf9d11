/*
 * Implements every card reader connection callback as an empty method, so a subclass can override
 * only the events it needs and ignore the rest.
 */
package com.paypal.here.activities.cardreader;

import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;

public class CardReaderConnectionListenerAdapter implements CardReaderConnectionListener {
    @Override
    public void onPaymentReaderConnected(CardReaderListener.ReaderTypes cardReaderType, CardReaderListener.ReaderConnectionTypes cardReaderConnectionType) {}

    @Override
    public void onPaymentReaderDisconnected(CardReaderListener.ReaderTypes readerType) {}

    /**
     * Does nothing whether the update is optional or required; a subclass must override this to
     * react to either case.
     */
    @Override
    public void onConnectedReaderNeedsSoftwareUpdate(boolean isOptional) {}

    @Override
    public void onConnectedReaderSoftwareUpdateComplete() {}
}

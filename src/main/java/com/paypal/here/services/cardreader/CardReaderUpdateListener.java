/*
 * Callback that tells a listener whether a reader update is optional or required.
 */
package com.paypal.here.services.cardreader;

public interface CardReaderUpdateListener {

    enum CardReaderUpdateTypes { OPTIONAL, REQUIRED }

    void upgradeRequired(boolean isRequired, CardReaderUpdateTypes cardReaderUpdateType);
}

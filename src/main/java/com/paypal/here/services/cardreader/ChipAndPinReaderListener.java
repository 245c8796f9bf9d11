/*
 * Merges the update, battery, connection and card reader callbacks into one type that a single
 * object can implement.
 */
package com.paypal.here.services.cardreader;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderConnectionListener;
import com.paypal.merchant.sdk.CardReaderListener;

public interface ChipAndPinReaderListener
        extends CardReaderUpdateListener, CardReaderBatteryListener, CardReaderConnectionListener, CardReaderListener {
}

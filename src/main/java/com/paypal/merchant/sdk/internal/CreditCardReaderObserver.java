/*
 * Callbacks through which readers report to the CardReaderManager, naming readers by ReaderTypes
 * rather than by device type and family; extending CardReaderKeyboardListener brings keypad input
 * the same way. Card, chip-and-PIN and battery events use the same CardErrors, CardReaderEvents
 * and CardReaderBatteryEvents types as CardReaderListener, so they can be passed on as they are.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;

import java.util.List;

/**
 * What the card readers report to the CardReaderManager; it hands each event on to the
 * application's listeners.
 */
public interface CreditCardReaderObserver extends CardReaderKeyboardListener {

    void didDetectReaderDevice(CardReaderListener.ReaderTypes readerType);

    void didDisconnectReaderDevice(CardReaderListener.ReaderTypes readerType);

    /**
     * Reports all connected readers at once, as one list of their types.
     */
    void didDetectMultipleReaders(List<CardReaderListener.ReaderTypes> connectedReaders);

    void didActiveReaderChanged(CardReaderListener.ReaderTypes readerType);

    void didCompleteCardSwipe(SecureCreditCard creditCard);

    void didFailCardSwipe(PPError<CardReaderListener.CardErrors> error);

    void didReceiveChipAndPinEvent(PPError<CardReaderListener.CardReaderEvents> event);

    void didReceiveBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event);

    void didReceiveDecisionRequest(PaymentApplication[] applications);

    void onIdleResponseReceived();
}

/*
 * Gives empty bodies for the reader, decision, update, battery and idle callbacks of
 * ChipAndPinReaderListener, on top of the connection listener adapter. A subclass then overrides
 * only the events it handles. The class is abstract, so it is used only through a subclass.
 */
package com.paypal.here.services.cardreader;

import com.paypal.android.base.Logging;
import com.paypal.here.activities.cardreader.CardReaderConnectionListenerAdapter;
import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;

/**
 * Nothing here keeps state, so subclasses own any state their overrides need.
 */
public abstract class CardReaderListenerAdapter extends CardReaderConnectionListenerAdapter implements ChipAndPinReaderListener {

    private static final String LOG_TAG = CardReaderListenerAdapter.class.getName();

    @Override
    public void onCardReadSuccess(SecureCreditCard creditCard) {
    }

    @Override
    public void onCardReadFailed(PPError<CardReaderListener.CardErrors> error) {
    }

    @Override
    public void onCardReaderEvent(PPError<CardReaderListener.CardReaderEvents> event) {
    }

    @Override
    public void onMultipleCardReadersConnected(List<CardReaderListener.ReaderTypes> availableReaders) {
        // This is the only callback in the class with a visible effect: it writes a debug entry
        // under LOG_TAG and ignores the list of readers.
        Logging.d(LOG_TAG, "onMultipleCardReadersConnected");
    }

    @Override
    public void onActiveReaderChanged(CardReaderListener.ReaderTypes activeReader) {
    }

    @Override
    public void onSelectPaymentDecision(List<ChipAndPinDecisionEvent> paymentChoices) {
    }

    @Override
    public void onInvalidListeningPort() {

    }

    @Override
    public void upgradeRequired(boolean isRequired, CardReaderUpdateListener.CardReaderUpdateTypes cardReaderUpdateType) {

    }

    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event) {
    }

    @Override
    public void onIdleResponseReceived() {

    }
}

package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;

/**
 * The card reader events of one transaction, as a CardReaderEventSession hands them on.
 */
public interface CardReaderEventListener {

    void onCardInserted();

    void onCardRemoved();

    void onCardInsertRequested();

    void onCardInsertOrSwipeRequested();

    void onSuccessfulCardRead(SecureCreditCard creditCard);

    void onUnSuccessfulCardRead(PPError<CardReaderListener.CardErrors> error);

    void onNotAllowedSwipe();

    /**
     * The chip could not be read; the card may be swiped instead when isFallbackAllowed.
     */
    void onBrokenChipCard(boolean isFallbackAllowed);

    void onCardBlocked();

    void onInvalidCard();

    void onPinRequired();

    void onPinEntered();

    void onPinVerified();

    void onIncorrectPin();

    void onPinLastAttempt();

    void onPinBlocked();

    void onSelectPaymentOption(List<ChipAndPinDecisionEvent> decisionEvents);

    /**
     * The terminal approved the transaction; emvData is its data (hex) for the finalize call.
     */
    void onApproveRequest(String emvData);

    /**
     * The terminal declined (or failed) the transaction; emvData is its data (hex), or null.
     */
    void onDeclineRequest(String emvData);

    /**
     * The transaction was cancelled, on the reader itself when cancelledFromCardReader.
     */
    void onCancelRequest(boolean cancelledFromCardReader);

    void onContactlessListenerTimeout();

    void onTerminalHardwareError();

    void onWrongListeningPort();

    /**
     * The reader's battery level in percent.
     */
    void onBatteryLevelReceived(int batteryLevel);

    void onBatteryCharging();
}

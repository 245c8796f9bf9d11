/*
 * Gives every CardReaderEventListener callback an empty body, so a subclass overrides only the
 * events it reacts to and inherits a no-op for the rest. A CardReaderEventSession calls these
 * methods on whichever listener it holds. Any event a subclass does not override, approval,
 * decline and cancel included, has no effect at all in that listener.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.ChipAndPinDecisionEvent;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;

import java.util.List;

/**
 * {@link CardReaderEventListener} that ignores every event; override the ones of interest.
 */
public class CardReaderEventListenerAdapter implements CardReaderEventListener {

    @Override
    public void onCardInserted() {
    }

    @Override
    public void onCardRemoved() {
    }

    @Override
    public void onCardInsertRequested() {
    }

    @Override
    public void onCardInsertOrSwipeRequested() {
    }

    /**
     * A subclass that leaves this alone drops the read card, because the session passes a
     * successful read to this method and nowhere else.
     */
    @Override
    public void onSuccessfulCardRead(SecureCreditCard creditCard) {
    }

    @Override
    public void onUnSuccessfulCardRead(PPError<CardReaderListener.CardErrors> error) {
    }

    @Override
    public void onNotAllowedSwipe() {
    }

    @Override
    public void onBrokenChipCard(boolean isFallbackAllowed) {
    }

    @Override
    public void onCardBlocked() {
    }

    @Override
    public void onInvalidCard() {
    }

    @Override
    public void onPinRequired() {
    }

    @Override
    public void onPinEntered() {
    }

    @Override
    public void onPinVerified() {
    }

    @Override
    public void onIncorrectPin() {
    }

    @Override
    public void onPinLastAttempt() {
    }

    @Override
    public void onPinBlocked() {
    }

    @Override
    public void onSelectPaymentOption(List<ChipAndPinDecisionEvent> decisionEvents) {
    }

    @Override
    public void onApproveRequest(String emvData) {
    }

    @Override
    public void onDeclineRequest(String emvData) {
    }

    @Override
    public void onCancelRequest(boolean cancelledFromCardReader) {
    }

    @Override
    public void onContactlessListenerTimeout() {
    }

    @Override
    public void onTerminalHardwareError() {
    }

    @Override
    public void onWrongListeningPort() {
    }

    /**
     * batteryLevel is the number the session parsed from the battery event's detailed message; an
     * event whose message is not a number never reaches this method.
     */
    @Override
    public void onBatteryLevelReceived(int batteryLevel) {
    }

    @Override
    public void onBatteryCharging() {
    }
}

/*
 * Gives every CardReaderObserver callback, the three keypad callbacks included, an empty body, so
 * an observer class can extend it and override only the events it needs. Any callback a subclass
 * leaves alone drops its event without effect.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.PaymentApplication;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface;

/**
 * {@link CardReaderObserver} that ignores every event.
 */
public class CardReaderObserverAdapter implements CardReaderObserver {

    @Override
    public void onDeviceDetected(boolean isValidReaderType, CardReaderInterface.DeviceTypes deviceType, CardReaderInterface.DeviceFamily deviceFamily) {
    }

    @Override
    public void onDeviceLostConnection(CardReaderInterface.DeviceTypes deviceType, CardReaderInterface.DeviceFamily deviceFamily) {
    }

    @Override
    public void onDeviceError(String errorMessage) {
    }

    @Override
    public void onCardReaderInfoReceived(CardReaderInfo cardInfo) {
    }

    @Override
    public void onSwipeDetected(SecureCreditCard securedCardData) {
    }

    @Override
    public void onSwipeFailed() {
    }

    /**
     * A subclass that does not override this loses all chip-and-PIN progress, including approve,
     * decline and cancel requests.
     */
    @Override
    public void onChipAndPinEvent(PPError<CardReaderListener.CardReaderEvents> event) {
    }

    @Override
    public void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event) {
    }

    @Override
    public void onDecisionRequired(PaymentApplication[] paymentApplications) {
    }

    @Override
    public void onIdleResponseReceived() {
    }

    /**
     * The keypad callbacks come from CardReaderKeyboardListener, which CardReaderObserver extends,
     * so they need empty bodies here too.
     */
    @Override
    public void onConfirmPressed() {
    }

    @Override
    public void onCancelPressed() {
    }

    @Override
    public void onNumericDataReceived(String numericData) {
    }
}

/*
 * Callbacks a single reader implementation uses to report device, card, chip-and-PIN, battery and
 * keypad events; extending CardReaderKeyboardListener brings the keypad keys through the same
 * observer. Devices are named by type and family, and chip-and-PIN choices come as
 * PaymentApplication arrays.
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
 * What a single reader (swiper or chip and PIN terminal) reports to the readers it belongs to.
 */
public interface CardReaderObserver extends CardReaderKeyboardListener {

    void onDeviceDetected(boolean isValidReaderType, CardReaderInterface.DeviceTypes deviceType, CardReaderInterface.DeviceFamily deviceFamily);

    void onDeviceLostConnection(CardReaderInterface.DeviceTypes deviceType, CardReaderInterface.DeviceFamily deviceFamily);

    void onDeviceError(String errorMessage);

    void onCardReaderInfoReceived(CardReaderInfo cardInfo);

    void onSwipeDetected(SecureCreditCard securedCardData);

    void onSwipeFailed();

    /**
     * Uses the same PPError of CardReaderEvents that CardReaderEventSession decodes, with the
     * event as the code and any data in the detailed message.
     */
    void onChipAndPinEvent(PPError<CardReaderListener.CardReaderEvents> event);

    void onBatteryEvent(PPError<CardReaderBatteryListener.CardReaderBatteryEvents> event);

    void onDecisionRequired(PaymentApplication[] paymentApplications);

    void onIdleResponseReceived();
}

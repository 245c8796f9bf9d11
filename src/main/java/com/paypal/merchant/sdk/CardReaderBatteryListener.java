package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.domain.PPError;

/**
 * Receives the battery state of a connected reader. The PPError's detailed message holds the
 * battery level in percent, when the reader reports it.
 */
public interface CardReaderBatteryListener {

    public enum CardReaderBatteryEvents {
        OnBattery,
        LowBattery,
        ChargingBattery,
        ChargedBattery
    }

    void onBatteryEvent(PPError<CardReaderBatteryEvents> event);
}

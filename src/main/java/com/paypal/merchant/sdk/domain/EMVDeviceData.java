/*
 * Exposes read-only data a connected chip and PIN reader reported: identity, software versions,
 * last known battery state, connection status and capabilities.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.CardReaderBatteryListener;
import com.paypal.merchant.sdk.CardReaderListener;

/**
 * What a connected EMV (chip and PIN) reader reported about itself.
 */
public interface EMVDeviceData {

    String getDeviceName();

    String getSerialNumber();

    String getOSVersion();

    String getFirmwareVersion();

    int getLastKnownBatteryLevel();

    CardReaderBatteryListener.CardReaderBatteryEvents getLastKnownBatteryStatus();

    CardReaderListener.EMVConnectionStatus getConnectionStatus();

    CardReaderCapabilities getReaderCapabilities();
}

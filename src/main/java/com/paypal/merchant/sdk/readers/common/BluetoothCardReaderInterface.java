package com.paypal.merchant.sdk.readers.common;

/**
 * A reader on a Bluetooth link, with a battery and a chip slot.
 */
public interface BluetoothCardReaderInterface extends CardReaderInterface {

    void queryBatteryLevel();

    /**
     * Starts watching the reader's hardware state (battery, connection); metaData describes the
     * connected reader.
     */
    void activateForHardwareEvents(Object metaData);

    void deActivateForHardwareEvents();

    boolean isCardInserted();
}

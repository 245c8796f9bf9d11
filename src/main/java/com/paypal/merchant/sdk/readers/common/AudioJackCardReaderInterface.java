package com.paypal.merchant.sdk.readers.common;

/**
 * A swiper that plugs into the headset jack.
 */
public interface AudioJackCardReaderInterface extends CardReaderInterface {

    void markAudioJackDeviceAsPlugged(boolean plugged);

    boolean isAudioJackDevicePlugged();
}

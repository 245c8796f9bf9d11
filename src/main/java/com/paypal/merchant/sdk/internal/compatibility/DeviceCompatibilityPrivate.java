package com.paypal.merchant.sdk.internal.compatibility;

import com.paypal.merchant.sdk.domain.DeviceCompatibility;

/**
 * {@link DeviceCompatibility} with what the app needs to offer (and send) a card reader.
 */
public interface DeviceCompatibilityPrivate extends DeviceCompatibility {

    /**
     * @return whether this phone model is in the compatibility list at all
     */
    boolean isDeviceFoundInList();

    /**
     * @return the reader to send to a merchant with this phone
     */
    String specifySwiperTypeToSend();

    boolean canOrderSwiperOnline();

    /**
     * @return whether the model was supported when the app first checked it
     */
    boolean wasModelSupported();
}

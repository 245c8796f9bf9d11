package com.paypal.merchant.sdk.domain;

/**
 * Which audio jack card readers work with this phone model.
 */
public interface DeviceCompatibility {

    /**
     * @return whether any audio jack reader works with this phone
     */
    boolean isModelSupported();

    boolean isSyviviaSupported();

    boolean isRoamG3XSupported();

    boolean isRoamG4XSupported();
}

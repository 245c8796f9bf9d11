package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Fetches the phone compatibility list and tells listeners when the check is done.
 */
public interface DeviceCompatibilityService {

    void registerCompatibilityListener(CompatibilityCheckListener listener);

    boolean hasCompatibilityCheckFinished();
}

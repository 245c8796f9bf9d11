package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Told when the compatibility list has been fetched (or failed to be) and the model is final.
 */
public interface CompatibilityCheckListener {

    void onCompatibilityCheckFinished();
}

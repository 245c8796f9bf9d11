package com.paypal.merchant.sdk;

/**
 * Listener an application registers with the MerchantManager for merchant events.
 */
public interface MerchantListener {
}

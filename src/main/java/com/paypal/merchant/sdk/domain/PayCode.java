package com.paypal.merchant.sdk.domain;

/**
 * A code the buyer shows to pay with their PayPal account.
 */
public interface PayCode {

    String getPayCode();
}

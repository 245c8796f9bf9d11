package com.paypal.merchant.sdk.domain;

/**
 * The outcome of a merchant logo call.
 */
public interface MerchantLogo {

    /**
     * @return "Success" or "Failure"
     */
    String getStatus();
}

package com.paypal.merchant.sdk.domain;

/**
 * Card brands a merchant may take besides Visa and MasterCard.
 */
public interface MerchantPrivilege {

    boolean canProcessAMEX();

    boolean canProcessDiscover();
}

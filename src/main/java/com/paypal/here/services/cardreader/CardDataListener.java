package com.paypal.here.services.cardreader;

import com.paypal.merchant.sdk.domain.SecureCreditCard;

/**
 * Mockable listener for emv card events.
 */
public interface CardDataListener {

    /**
     *  Event passed when the card is successfully read.
     *  @param creditCard The credit card object containing all the relevant information from the card.
     */
    void onPaymentCardReadSuccess(SecureCreditCard creditCard);

    /**
     *  Event passed when the card read fails.
     */
    void onPaymentCardReadFailed();
}

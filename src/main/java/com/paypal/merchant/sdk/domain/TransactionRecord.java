package com.paypal.merchant.sdk.domain;

import java.util.Currency;
import java.util.Date;

/**
 * The record of a payment, authorization or refund as the server returned it.
 */
public interface TransactionRecord {

    Invoice getInvoice();

    BuyerInfo getBuyerInfo();

    Merchant getSeller();

    Currency getCurrency();

    String getTransactionId();

    String getPayPalInvoiceId();

    Date getTransactionDate();

    boolean getPaidWithPayPal();

    String getCorrelationId();

    String getAuthCode();

    String getTransactionHandle();

    SecureCreditCard getSecureCreditCard();

    String getResponseCode();

    String getAuthorizationId();
}

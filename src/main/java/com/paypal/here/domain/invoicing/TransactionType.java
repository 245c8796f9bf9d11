package com.paypal.here.domain.invoicing;

/**
 * The transaction type to filter transaction history items.
 */
public enum TransactionType {
    /**
     * Separate from ReceiptDetails.TransactionType, although both have the same simple name.
     */
    All, Sent, Received, MassPay, MoneyRequest, FundsAdded, FundsWithdrawn, Referral, Fee, Subscription, Dividend, Billpay, Refund, CurrencyConversions, BalanceTransfer, Reversal, Shipping, BalanceAffecting, ECheck
}

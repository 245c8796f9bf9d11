package com.paypal.merchant.sdk.domain;

/**
 * How an invoice was (or is to be) paid. Each method carries the name the server uses for it.
 */
public enum PaymentMethod {
    CREDITCARD("CreditCard"),
    DEBITCARD("DebitCard"),
    CASH("Cash"),
    CHECK("Check"),
    CHECKIN("CheckIn"),
    PAYPAL("PayPal"),
    INVOICE("Invoice"),
    BANKTRANSFER("BankTransfer"),
    WIRETRANSFER("WireTransfer"),
    OTHER("Other");

    private final String mMethod;

    PaymentMethod(String method) {
        mMethod = method;
    }

    /**
     * @return the server's name of the method, e.g. "CreditCard"
     */
    public String getMethod() {
        return mMethod;
    }
}

package com.paypal.here.domain.invoicing;

/**
 * The type of refund with which to associate with invoices
 */
public enum RefundType {
    Full,
    /**
     * The RefundDetails constructor always assigns this value to new instances.
     */
    Partial,
    ExternalDispute,
    Other
}

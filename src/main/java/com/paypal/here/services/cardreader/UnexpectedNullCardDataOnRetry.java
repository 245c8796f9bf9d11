package com.paypal.here.services.cardreader;

/**
 * Thrown when null card data is unexpectedly received on a retry.
 */
public class UnexpectedNullCardDataOnRetry extends Exception
{
    /**
     * Kept fixed so the serialized form stays compatible when the class changes.
     */
    private static final long serialVersionUID = 568963042452266356L;

    public UnexpectedNullCardDataOnRetry(String message)
    {
        super(message);
    }
}

package com.paypal.android.base;

/**
 *
 * Constants used to handle common server errors.
 *
 */
public class ServerErrors {

    public static final String UnknownManagePhoneError = "10001";
    public static final String MissingArgsError = "10003";
    public static final String InvalidArgsError = "10004";
    
    public static final String SessionTokenTimeoutError = "10818";
    public static final String LoginFailureError = "10803";
    
    public static final String AddFundsUnavailable = "10891";
    public static final String WithdrawExceedsLimits = "10879";
    public static final String WithdrawUnavailable = "10889";
    public static final String WithdrawBelowMinimum = "10881";
    
    /**
     * The code for a merchant with no linked bank account, apart from WithdrawUnavailable's.
     */
    public static final String NoBankAccountToTransfer = "10876";
    
}

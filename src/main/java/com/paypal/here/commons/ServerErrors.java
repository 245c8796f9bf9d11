package com.paypal.here.commons;

/**
 *  A collection of server error ids
 */
public class ServerErrors
{
    // 01 - Server generated errors
    // Unknown error for CreateOrUpdateAccount and RequestOTP calls
    public static final String UnknownManagePhoneError = "10001";

    // Missing Arguments Error
    public static final String MissingArgsError = "10003";

    // One of the provided arguments were invalid
    public static final String InvalidArgsError = "10004";

    // 08 - Account related errors

    // Login Failure
    public static final String LoginFailureError = "10803";



    // 18 - Session related errors

    // Session timeout
    public static final String SessionTokenTimeoutError = "10818";


    // 76 - Payment related errors
    public static final String NoBankAccountToTransfer = "10876";
    public static final String WithdrawExceedsLimits = "10879";
    public static final String WithdrawBelowMinimum = "10881";
    // Future enablement errors
    public static final String AddFundsUnavailable = "10891";
    public static final String WithdrawUnavailable = "10889";


}

/*
 * Turns a service error's code string into a PPError that wraps one value of the nested
 * GMAPIErrors enum. The single static method compares the code against ten fixed strings, ignoring
 * case, and falls back to UNKNOWN when none match.
 */
package com.paypal.here.commons;

import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.networking.domain.ServiceError;

public class GMAPIErrorMapper {
    /**
     * Starts from UNKNOWN and replaces it only on a match, so an unlisted code such as 10002
     * yields UNKNOWN. A null serviceError, or a null error code, throws NullPointerException at
     * the first comparison.
     */
    public static PPError<GMAPIErrors> getBasicErrorFromServiceError(ServiceError serviceError){
        PPError<GMAPIErrors> error = new PPError<GMAPIErrors>(GMAPIErrors.UNKNOWN);

        if (serviceError.getErrorCode().equalsIgnoreCase("10001")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.UNKNOWNMANAGEPHONEERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10003")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.MISSINGARGSERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10004")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.INVALIDARGSERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10803")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.LOGINFAULUREERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10818")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.SESSIONTOKENTIMEOUTERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10889")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.WITHDRAWUNAVALIABLEERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10879")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.WITHDRAWEXCEEDSLIMITSERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10881")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.WITHDRAWBELOWMINIMUMERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10891")){
            error = new PPError<GMAPIErrors>(GMAPIErrors.ADDFUNDSUNAVAILABLEERROR);
        }else if (serviceError.getErrorCode().equalsIgnoreCase("10876")){
        	error = new PPError<GMAPIErrors>(GMAPIErrors.NOBANKACCOUNTLINKED);
        }
        return error;
    }

    /**
     * Each value except UNKNOWN matches exactly one code branch above, and UNKNOWN is the
     * fallback, so a value added here is never produced until a branch returns it.
     */
    public enum GMAPIErrors{
        UNKNOWNMANAGEPHONEERROR,
        MISSINGARGSERROR,
        INVALIDARGSERROR,
        LOGINFAULUREERROR,
        SESSIONTOKENTIMEOUTERROR,
        WITHDRAWUNAVALIABLEERROR,
        WITHDRAWEXCEEDSLIMITSERROR,
        WITHDRAWBELOWMINIMUMERROR,
        ADDFUNDSUNAVAILABLEERROR,
        NOBANKACCOUNTLINKED,
        UNKNOWN;
    }
}

package com.paypal.here.util;

import com.paypal.here.services.newlogin.proxy.AuthenticationService.AuthenticationErrors;
import com.paypal.networking.domain.ServiceError;

/**
 * Class which consists of utilities useful for authentication.
 */
public class AuthenticationUtils {

    private AuthenticationUtils() {
        // Private constructor to prevent instantiation.
    }

    /**
     * Method to map the error codes returned from authentication APIs to AuthenticationErrors
     *
     * @param error the api error
     * @return AuthenticationErrors
     */
    public static AuthenticationErrors mapApiErrorsToAuthenticationErrors(ServiceError error) {
        final AuthenticationErrors authError;
        // The error code must not be null, or the first comparison throws.
        final String errorCode = error.getErrorCode();

        // Branches are checked in order and the first match wins; all comparisons ignore case.
        if(errorCode.equalsIgnoreCase("01016")) {
            // no network error
            authError = AuthenticationErrors.NoNetworkAvailable;
        } else if (errorCode.equalsIgnoreCase("520003") || errorCode.equalsIgnoreCase("10803")
                ||errorCode.equalsIgnoreCase("10825") || errorCode.equalsIgnoreCase("10851")) {
            // Bad User Credentials
            authError = AuthenticationErrors.BadUserCredentials;
        }  else if (errorCode.equalsIgnoreCase(AuthenticationErrors.MaxSMSLimit.getErrorDescription())) {
            // MaxSMSLimit attempts exceeded
            authError = AuthenticationErrors.MaxSMSLimit;
        }  else if (errorCode.equalsIgnoreCase(AuthenticationErrors.LockedAccount.getErrorDescription())) {
            // Locked Account
            authError = AuthenticationErrors.LockedAccount;
        }  else if (errorCode.equalsIgnoreCase("10804")) {
            // Go to web error.
            authError = AuthenticationErrors.GoToWeb;
        }  else if (errorCode.equalsIgnoreCase(AuthenticationErrors.MaxIncorrectLoginAttempts.getErrorDescription())) {
            // Exceeded max number of incorrect login attempts
            authError = AuthenticationErrors.MaxIncorrectLoginAttempts;
        } else {
            // Every other error is covered by "General exception"
            authError = AuthenticationErrors.GeneralException;
        }

        return authError;
    }
}

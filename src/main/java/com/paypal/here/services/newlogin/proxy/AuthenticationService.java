package com.paypal.here.services.newlogin.proxy;

import com.paypal.here.commons.Constants;
import com.paypal.here.services.newlogin.oauth.AuthenticationResponseDTO;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

/**
 * Common login entry point. Results are delivered through the callback rather than returned.
 */
public interface AuthenticationService {

    /**
     * Authenticates a user with user name and password.
     *
     * @param userName
     * @param password
     * @param callBack - notified of the authentication result
     */
    public void doPasswordAuthentication(final String userName, final String password, final AuthenticationCallBack callBack);

    /**
     * Authenticates a user with phone number and pin.
     *
     * @param phoneNumber - the user's phone number
     * @param countryCallingCode - the country code of the phone number
     * @param pin - the user's pin
     * @param callBack - notified of the authentication result
     */
    public void doPinAuthentication(final String phoneNumber, final String countryCallingCode, final String pin, final AuthenticationCallBack callBack);

    /**
     * Answers an authentication challenge.
     *
     * @param userName
     * @param password
     * @param callBack - notified of the authentication result
     */
    public void doAuthenticationChallenge(final String userName, final String password, final AuthenticationCallBack callBack);

    /**
     * Performs two factor authentication.
     *
     * @param userName
     * @param password
     * @param callBack - notified of the authentication result
     */
    public void doTwoFactorAuthentication(final String userName, final String password, final AuthenticationCallBack callBack);

    /**
     * Adds a listener to fire on completion of authentication
     *
     * @param listener - AuthenticationCompleteListener to listen for authentication event
     */
    public void addAuthenticationCompleteListener(AuthenticationCompleteListener listener);

    /**
     * Removes listener from the list of listener.
     *
     *
     * @param listener - AuthenticationCompleteListener to listen for authentication event
     */
    public void removeAuthenticationCompleteListener(AuthenticationCompleteListener listener);

    /**
     * Set the type of authentication method we would like to choose
     */
    public void setAuthenticationMethod(Constants.LOGIN_METHODS authMethod);

    /**
     * Receives each outcome of one attempt. Because it extends AuthenticationCompleteListener,
     * completion arrives through onAuthenticationComplete on the same object.
     */
    public interface AuthenticationCallBack extends AuthenticationCompleteListener{
        public void showPreLoginAlert(List<String> alerts);
        public void onAuthenticationFailure(PPError<AuthenticationErrors> error);
        public void onAuthenticationChallangeCallBack();
        public void onTwoFactorAuthenticationRequired(AuthenticationResponseDTO authResponse);
    }

    /**
     * Notified when authentication completes. It can be registered apart from any single call's
     * callback.
     */
    public interface AuthenticationCompleteListener {
        public void onAuthenticationComplete();
    }


    /**
     * Error kinds carried by the PPError passed to onAuthenticationFailure. Most descriptions are
     * readable text. LockedAccount and MaxIncorrectLoginAttempts hold short lowercase codes
     * instead.
     */
    public static enum AuthenticationErrors {
        Success("Sucess"),
        BadUserCredentials("Bad user credentials"),
        MissingAccessToken("Missing access token"),
        MissingSessionToken("Missing session token"),
        AuthenticationChallengeFail("Authentication challenge failed"),
        TwoFactorAuthenticationRequired("Two factor authentication required"),
        TwoFactorAuthenticationFailed("Two factor authentication failed"),
        NoNetworkAvailable("No network available"),
        AuthenticationCanceled("Authentication canceled"),
        GoToWeb("Go to web to resolve issue"),
        GeneralException("General exception"),
        MaxSMSLimit("Maximum sms limit reached"),
        LockedAccount("locked_user"),
    	MaxIncorrectLoginAttempts("max_attempts_exceeded"),
        MissingHardTokenPin("Missing hard token pin"),
    	Unkonwn("Unknown error code");

        /**
         * Set only in the constructor and never changed afterwards.
         */
        private String _errorDescription;

        AuthenticationErrors(final String errorDescription) {
            this._errorDescription = errorDescription;
        }

        public String getErrorDescription() {
            return _errorDescription;
        }
    }
}

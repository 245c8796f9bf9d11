package com.paypal.here.services.newlogin.proxy;

/**
 * Login backend that AuthenticationProxy uses when the method isn't OAUTH. It takes the same
 * AuthenticationCallBack type, so the proxy passes callbacks through unchanged.
 */
public interface LoginAndProvisioningManager {

    public enum LoginType {
        Email,
        Phone,
        None
    }

    /**
     * Performs a password login.
     *
     * @param emailAddress  -  The user's E-mail address
     * @param password      -  The user's password
     * @param callBack      -  notified of the login result
     */
    void doPasswordLogin(final String emailAddress, final String password, final AuthenticationService.AuthenticationCallBack callBack);

    /**
     * Performs a Phone and Pin login.
     *
     * @param phoneNumber           -  The user's phone number
     * @param phoneNumberCountry    -  The country of the phone number
     * @param pin                   -  The user's Phone Pin
     * @param callBack              -  notified of the login result
     */
    void doPhoneAndPinLogin(final String phoneNumber, final String phoneNumberCountry, final String pin, final AuthenticationService.AuthenticationCallBack callBack);

    /**
     * Logs the current user out.
     */
    void logoutCurrentUser();

}

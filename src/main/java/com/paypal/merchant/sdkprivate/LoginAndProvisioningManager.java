package com.paypal.merchant.sdkprivate;

import com.paypal.merchant.sdk.domain.PPError;

/**
 * This class is used to authenticate an user with given login credentials and
 * provision the user (download merchant info from some internal paypal servers)
 * Usage: Call either one of the username and password login methods at the
 * beginning of the app lifecycle. All subsequent merchant profile load can be
 * retrieved by MerchantManager.getActiveMerchant() or
 * PayPalHereSDK.getActiveMerchant() method.
 */
public interface LoginAndProvisioningManager {
    /**
     * Call back interface referenced by the login methods below.
     */
    public interface LoginListener {
        /**
         * Called once per login attempt, then the listener is dropped. On failure the session
         * token is null. The error is never null and holds Success when the login worked.
         */
        public void onLoginComplete(String sesssionToken,
                PPError<LoginErrors> loginError);

        public void onLogout();
    }

    /**
     * Any failure during device interrogation or authentication is reported as BadUserCredentials,
     * whatever the server's reason.
     */
    public enum LoginErrors {
        Success,
        CantLoadMerchantProfile,
        BadUserCredentials
    }

    enum LoginType {
        Email, Phone, None
    }

	/**
     * Initiates a login to the service with the given email address and password credentials. If there is a
     * logged in merchant then it will be logged out first before attempting to login to this email address.
     */
    void doPasswordLogin(String email, String password, LoginListener listener);
    
    /**
     * Unlike the email login, the phone number, country code and PIN are sent without XML
     * encoding.
     */
    void doPhoneAndPinLogin(String phoneNumber, String countryCode,
            String password, LoginListener listener);

    /**
     * Logs out the currently logged in merchant and notifies the registered
     * listeners of the logout.
     */
    void logoutCurrentUser();
}

/*
 * Holds what the sign-in flow gathers: email and password for email login, or phone number and PIN
 * for phone login, plus the visitor id and nonce carried between steps. AuthenticationRequest
 * reads the login type to decide which credential pair to send, so the type should be set together
 * with its matching fields.
 */
package com.paypal.here.services.newlogin.oauth;

import com.paypal.here.domain.merchant.LoginType;

public class AuthenticationModel {

    private String _email;
    private String _password;
    private String _phoneNumber;
    private String _pin;
    private String visitorId;
    private String nonce;
    /**
     * While this is null, AuthenticationRequest sends neither credential pair but still builds the
     * rest of its payload.
     */
    private LoginType _loginType;

    public void clear() {

    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        _email = email;
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        _phoneNumber = phoneNumber;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPin() {
        return _pin;
    }

    public void setPin(String pin) {
        _pin = pin;
    }

    public LoginType getLoginType() {
        return _loginType;
    }

    public void setLoginType(LoginType loginType) {
        _loginType = loginType;
    }
}

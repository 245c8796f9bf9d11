/*
 * Routes login requests to one of two backends, chosen by a login-method field that starts as
 * OAUTH and can be changed at any time through setAuthenticationMethod. Password and PIN logins go
 * to the OAuth service under OAUTH and to the login-and-provisioning manager under any other
 * value. Challenge, two-factor and listener calls are forwarded only under OAUTH and do nothing
 * otherwise.
 */
package com.paypal.here.services.newlogin.proxy;

import com.paypal.here.commons.Constants;

public class AuthenticationProxy implements AuthenticationService {

    /**
     * Read on each call, so changing it reroutes only calls made afterwards.
     */
    private Constants.LOGIN_METHODS _authMethod;
    private AuthenticationService _oauthService;
    private LoginAndProvisioningManager _gmAPIService;

    public AuthenticationProxy(AuthenticationService oauthService, LoginAndProvisioningManager gmAPIService) {
        // Until setAuthenticationMethod is called, every request goes to the OAuth service.
        _authMethod = Constants.LOGIN_METHODS.OAUTH;
        _oauthService = oauthService;
        _gmAPIService = gmAPIService;
    }

    @Override
    public void doPasswordAuthentication(final String userName, final String password, final AuthenticationCallBack callBack) {
        if(_authMethod == Constants.LOGIN_METHODS.OAUTH) {
            _oauthService.doPasswordAuthentication(userName, password, callBack);
        }
        else if(_authMethod == Constants.LOGIN_METHODS.GMAPI) {
            _gmAPIService.doPasswordLogin(userName, password, callBack);
        }
        else {
            // Any value other than OAUTH or GMAPI still uses the manager, the same as GMAPI.
            _gmAPIService.doPasswordLogin(userName, password, callBack);
        }
    }

    @Override
    public void doPinAuthentication(final String phoneNumber, final String countryCallingCode, final String pin, final AuthenticationCallBack callBack) {
        if(_authMethod == Constants.LOGIN_METHODS.OAUTH) {
            _oauthService.doPinAuthentication(phoneNumber, countryCallingCode, pin, callBack);
        }
        else if(_authMethod == Constants.LOGIN_METHODS.GMAPI) {
            _gmAPIService.doPhoneAndPinLogin(phoneNumber, countryCallingCode, pin, callBack);
        }
        else {
            _gmAPIService.doPhoneAndPinLogin(phoneNumber, countryCallingCode, pin, callBack);
        }
    }

    @Override
    public void doAuthenticationChallenge(String userName, String password, AuthenticationCallBack callBack) {
        // The manager has no challenge operation, so under any non-OAUTH method this call does
        // nothing and the callback is never invoked.
        if(_authMethod == Constants.LOGIN_METHODS.OAUTH) {
            _oauthService.doAuthenticationChallenge(userName, password, callBack);
        }
    }

    @Override
    public void doTwoFactorAuthentication(String userName, String password, AuthenticationCallBack callBack) {
        if(_authMethod == Constants.LOGIN_METHODS.OAUTH) {
            _oauthService.doTwoFactorAuthentication(userName, password, callBack);
        }
    }

    @Override
    public void addAuthenticationCompleteListener(AuthenticationCompleteListener listener) {
        // Listeners added under a non-OAUTH method are not stored anywhere, so switching to OAUTH
        // later does not register them.
        if(_authMethod == Constants.LOGIN_METHODS.OAUTH) {
            _oauthService.addAuthenticationCompleteListener(listener);
        }
    }

    @Override
    public void removeAuthenticationCompleteListener(AuthenticationCompleteListener listener) {
        if(_authMethod == Constants.LOGIN_METHODS.OAUTH) {
            _oauthService.removeAuthenticationCompleteListener(listener);
        }
    }

    @Override
    public void setAuthenticationMethod(Constants.LOGIN_METHODS authMethod) {
        _authMethod = authMethod;
    }
}

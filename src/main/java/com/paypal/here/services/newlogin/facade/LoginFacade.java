/*
 * Wraps an AuthenticationService proxy and adds pre-login work to the password and PIN logins.
 * Those two calls first request the feature map and pass an inner handler as the callback. When
 * the handler is invoked, it shows any severity-zero alerts. It then sets the authentication
 * method, first from the cached login experiment and then from an optional app-configuration
 * override. Last, it forwards the credentials to the proxy. Every other AuthenticationService
 * method is forwarded straight to the proxy. The handlers are inner classes, so they use the
 * facade's two fields.
 */
package com.paypal.here.services.newlogin.facade;

import com.paypal.here.MyApp;
import com.paypal.here.commons.Constants;
import com.paypal.here.services.featuremap.FeatureMapService;
import com.paypal.here.services.featuremap.IFeatureMap;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.pxp.experiments.LoginExperiment;
import com.paypal.merchantcore.domain.pxp.PXPTreatmentDTO;

import java.util.List;

/**
 * Provides a wrapper around the existing proxy for login.
 * It is used to do any pre/post login actions.
 */
public class LoginFacade implements AuthenticationService {
    private FeatureMapService _featureMapService;
    /**
     * Receives every call, including the method chosen in the pre-login steps.
     */
    private AuthenticationService _authenticationProxy;


    /**
     * Holds one password login's credentials until the feature map callback fires, so the login
     * runs only after the map is available.
     */
    class PasswordAuthenticationHandler implements
                                        IFeatureMap.FeatureMapServiceCallback {
        private String _email;
        private String _password;
        private AuthenticationCallBack _authenticationCallBack;

        public PasswordAuthenticationHandler (String email,
                                              String password,
                                              AuthenticationCallBack callBack) {
            this._email = email;
            this._password = password;
            this._authenticationCallBack = callBack;
        }

        @Override public void invoke () {

            List<String> strings = _featureMapService.getAlertsWithSeverityZero();

            // The alerts are shown but do not stop the login; execution continues to the
            // authentication call below.
            if (!strings.isEmpty()) {
                _authenticationCallBack.showPreLoginAlert(strings);
            }

            // Order matters: the experiment sets a method first and the override runs second, so a
            // non-null override always wins over the experiment result.
            executeAuthenticationExperimentWithoutPayerId();
            getAndSetFeatureMapAuthenticationOverride();

            _authenticationProxy.doPasswordAuthentication(_email,
                                                          _password,
                                                          _authenticationCallBack);

        }
    }

    class PinAuthenticationHandler implements
                                   IFeatureMap.FeatureMapServiceCallback {
        private String _phoneNumber;
        private String _pin;
        private String _countryDialingCode;
        private AuthenticationCallBack _authenticationCallBack;

        public PinAuthenticationHandler (String phoneNumber,
                                         String countryDialingCode,
                                         String pin,
                                         AuthenticationCallBack callBack) {
            _phoneNumber = phoneNumber;
            _countryDialingCode = countryDialingCode;
            _pin = pin;
            _authenticationCallBack = callBack;
        }

        /**
         * Same sequence as the password handler, ending in a PIN login with phone number and
         * dialing code.
         */
        @Override public void invoke () {
            List<String> strings = _featureMapService.getAlertsWithSeverityZero();

            if (!strings.isEmpty()) {
                _authenticationCallBack.showPreLoginAlert(strings);
            }

            executeAuthenticationExperimentWithoutPayerId();
            getAndSetFeatureMapAuthenticationOverride();

            _authenticationProxy.doPinAuthentication(_phoneNumber,
                                                     _countryDialingCode,
                                                     _pin,
                                                     _authenticationCallBack);


        }
    }


    public LoginFacade (FeatureMapService service,
                        AuthenticationService proxy) {
        this._featureMapService = service;
        this._authenticationProxy = proxy;
    }

    /**
     * Returns at once; authentication starts only when the feature map service invokes the
     * handler.
     */
    @Override
    public void doPasswordAuthentication (String email,
                                          String password,
                                          AuthenticationCallBack callBack) {
        PasswordAuthenticationHandler passwordAuthenticationHandler =
                new PasswordAuthenticationHandler(email, password, callBack);

        _featureMapService.getFeatureMap(passwordAuthenticationHandler);
    }

    @Override
    public void doPinAuthentication (String phoneNumber,
                                     String countryDialingCode,
                                     String pin,
                                     AuthenticationCallBack callBack) {
        PinAuthenticationHandler pinAuthenticationHandler =
                new PinAuthenticationHandler(phoneNumber, countryDialingCode, pin, callBack);

        _featureMapService.getFeatureMap(pinAuthenticationHandler);
    }

    /**
     * The challenge, two-factor and listener calls skip the feature map step and go directly to
     * the proxy.
     */
    @Override
    public void doAuthenticationChallenge (String answer,
                                           String phrase,
                                           AuthenticationCallBack callBack) {
        _authenticationProxy.doAuthenticationChallenge(answer, phrase, callBack);
    }

    @Override
    public void doTwoFactorAuthentication (String pin,
                                           String type,
                                           AuthenticationCallBack callBack) {
        _authenticationProxy.doTwoFactorAuthentication(pin, type, callBack);
    }

    @Override
    public void addAuthenticationCompleteListener (AuthenticationCompleteListener listener) {
        _authenticationProxy.addAuthenticationCompleteListener(listener);
    }

    @Override
    public void removeAuthenticationCompleteListener (AuthenticationCompleteListener listener) {
        _authenticationProxy.removeAuthenticationCompleteListener(listener);
    }

    @Override
    public void setAuthenticationMethod (Constants.LOGIN_METHODS authenticationMethod) {
        _authenticationProxy.setAuthenticationMethod(authenticationMethod);
    }

    private void executeAuthenticationExperimentWithoutPayerId () {
            LoginExperiment loginExperiment = new LoginExperiment();
            // Looks up cached treatment data with an empty payer id, as no user is known before
            // login.
            PXPTreatmentDTO experimentData =
                    getCachedExperimentTreatments(loginExperiment, "");

            Constants.LOGIN_METHODS authenticationMethod =
                    determineAuthenticationMethodFromExperiment(experimentData);

            // Goes through this facade's own setter, which forwards to the proxy.
            setAuthenticationMethod(authenticationMethod);

    }

    private PXPTreatmentDTO getCachedExperimentTreatments (
                                                         LoginExperiment loginExperiment,
                                                         String payerId) {

        return MyApp.getDomainServices().pxpService.getCachedExperimentData(loginExperiment, payerId);
    }

    private Constants.LOGIN_METHODS determineAuthenticationMethodFromExperiment (
                                                 PXPTreatmentDTO treatmentDTO) {

        // Exactly a treatment equal to GMAPI_TREATMENT selects GMAPI; any other treatment yields
        // OAUTH.
        return LoginExperiment.GMAPI_TREATMENT.equals(treatmentDTO) ?
                Constants.LOGIN_METHODS.GMAPI : Constants.LOGIN_METHODS.OAUTH;
    }

    private void getAndSetFeatureMapAuthenticationOverride () {
        Constants.LOGIN_METHODS featureMapDefinedLoginMethods =
                MyApp.getApplicationServices().appConfigurationContext.getAuthenticationOverride();

        // A null override leaves the experiment's choice in place.
        if(featureMapDefinedLoginMethods != null) {
            setAuthenticationMethod(featureMapDefinedLoginMethods);
        }
    }

}

/*
 * Runs a two-step login against the mobile acquiring API. An email-and-password or phone-and-PIN
 * call first clears the session token and records the identity. It then submits a device
 * interrogation request. Only a successful interrogation leads to the user authenticate request,
 * which uses whichever identity was recorded. On success the session token is copied into
 * TokenManager and the SDK credentials. Each outcome is posted through a Handler to the most
 * recently supplied callback. The identity fields are shared state between the request steps and
 * are reset once the authenticate response arrives.
 */
package com.paypal.here.services.newlogin.gmapi;

import android.os.Handler;

import com.paypal.android.base.TokenManager;
import com.paypal.here.services.newlogin.proxy.AuthenticationService;
import com.paypal.here.services.newlogin.proxy.LoginAndProvisioningManager;
import com.paypal.here.util.AuthenticationUtils;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.SessionTokenManager;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceAuthenticateUserRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceAuthenticateUserResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceInterrogationRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceInterrogationResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.domain.ServiceError;

/**
 * Handles device interrogation and user authenticate calls.
 */

public class LoginAndProvisioningManagerImpl implements LoginAndProvisioningManager {

    private static final String LOG_TAG = "LoginAndProvisioningManagerImpl";

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so results are
     * delivered on that thread and construction needs a thread with a Looper.
     */
    final Handler mHandler = new Handler();

    /**
     * Static, so all instances share the networking interface and merchant manager set by the
     * latest constructor call.
     */
    private static ServiceInterface serviceInterface;
    private static MerchantManager merchantManager;

    /**
     * Overwritten by each login call; the posted runnables read it when they run.
     */
    private AuthenticationService.AuthenticationCallBack mLoginCallback;
    private String mEmail = null;
    private String mPhoneNumber = null;
    private String mCountryCode = null;
    private boolean mIsEmailLogin = false;

    public LoginAndProvisioningManagerImpl(MerchantManager merchantManager,
                                      ServiceInterface serviceInterface) {

        LoginAndProvisioningManagerImpl.serviceInterface = serviceInterface;
        LoginAndProvisioningManagerImpl.merchantManager = merchantManager;
    }

    @Override
    public void doPasswordLogin(String emailId, String password,
                                AuthenticationService.AuthenticationCallBack loginCallback) {
        Logging.d(LOG_TAG, "doPasswordLogin");
        mLoginCallback = loginCallback;
        logoutCurrentUser();

        mPhoneNumber = null;
        mCountryCode = null;
        // Email and password are XML-encoded before use; the phone login below passes its values
        // unencoded.
        mEmail = StringUtil.encodeXml(emailId);
        mIsEmailLogin = true;
        // The password is passed along the call chain rather than stored in a field, so clearData
        // has nothing to reset for it.
        doDeviceInterrogation(StringUtil.encodeXml(password));
    }

    @Override
    public void doPhoneAndPinLogin(String phoneNumber, String countryCode, String pin,
                                AuthenticationService.AuthenticationCallBack loginCallback) {
        Logging.d(LOG_TAG, "doPasswordLogin");
        mLoginCallback = loginCallback;
        // Clearing the session token first means the token read after authentication comes from
        // this login.
        logoutCurrentUser();

        mPhoneNumber = phoneNumber;
        mCountryCode = countryCode;
        mEmail = null;
        mIsEmailLogin = false;
        doDeviceInterrogation(pin);
    }

    @Override
    public void logoutCurrentUser() {
      SessionTokenManager.clear();
    }

    private void doDeviceInterrogation(String password) {
        Logging.d(LOG_TAG, "Do device interrogation.");
        final String password_final = password;
        final DeviceInterrogationRequest request = new DeviceInterrogationRequest();
        final DeviceInterrogationResponse deviceInterrogationResponse = new DeviceInterrogationResponse();
        // getResponse returns the response object created above, while invoke receives the
        // completed result.
        serviceInterface.submit(request, new InternalServiceCallback<DeviceInterrogationResponse>() {
            @Override
            public void invoke (DeviceInterrogationResponse deviceInterrogationResponse) {
                if (deviceInterrogationResponse.isSuccess()) {
                    Logging.d(LOG_TAG, "Device Interrogation is successful");
                    doUserAuthenticate(password_final);
                } else {
                    // Only the first error is reported; with no errors, the failure is reported as
                    // Unkonwn with empty code and message.
                    if(deviceInterrogationResponse.hasErrors()) {
                     ServiceError serviceError = deviceInterrogationResponse.getErrors().get(0);
                        notifyListnersOfLoginFailure(AuthenticationUtils.mapApiErrorsToAuthenticationErrors(
                                serviceError), serviceError.getErrorCode(), serviceError.getMessage());
                    } else {
                        notifyListnersOfLoginFailure(AuthenticationService.AuthenticationErrors.Unkonwn, "","");
                    }
                    if (deviceInterrogationResponse.hasErrors()) {
                        Logging.d(LOG_TAG, "****** Device Interrogation failed. Error = " +
                                deviceInterrogationResponse.getErrors().get(0).getDetails() + "*******");
                    }
                }
            }

            @Override
            public DeviceInterrogationResponse getResponse() {
                return deviceInterrogationResponse;
            }

        });
    }

    private void doUserAuthenticate(String password) {
        Logging.d(LOG_TAG, "Do user authenticate.");
        final DeviceAuthenticateUserRequest deviceAuthenticateUserRequest;

        // mIsEmailLogin, set by the entry method, decides whether the request carries the email or
        // the phone number and country code.
        if (mIsEmailLogin) {
            deviceAuthenticateUserRequest = new DeviceAuthenticateUserRequest(
                    mEmail, password);
        } else {
            deviceAuthenticateUserRequest = new DeviceAuthenticateUserRequest(
                    mPhoneNumber, mCountryCode, password);
        }
        final DeviceAuthenticateUserResponse deviceAuthenticateUserResponse = new DeviceAuthenticateUserResponse();
        serviceInterface.submit(deviceAuthenticateUserRequest, new InternalServiceCallback<DeviceAuthenticateUserResponse>() {
            @Override
            public void invoke(DeviceAuthenticateUserResponse deviceAuthenticateUserResponse) {
                // Runs before the success check, so the identity fields are reset on failure as
                // well as on success.
                clearData();
                if (deviceAuthenticateUserResponse.isSuccess()) {
                    Logging.d(LOG_TAG, "User Authenticate is successful!");
                    // The same session token is read twice, once for TokenManager and once to
                    // build HybridCredentials.
                    TokenManager.setSessionToken(SessionTokenManager.getSessionToken());
                    SDKCore.setCredentials(new HybridCredentials(SessionTokenManager.getSessionToken()));
                    notifyListnersOfLoginComplete();
                } else {
                    Logging.d(LOG_TAG, "***** User authentication failed! *****");
                    if(deviceAuthenticateUserResponse.hasErrors()) {
                        ServiceError serviceError = deviceAuthenticateUserResponse.getErrors().get(0);
                        notifyListnersOfLoginFailure(AuthenticationUtils.mapApiErrorsToAuthenticationErrors(
                                serviceError), serviceError.getErrorCode(), serviceError.getMessage());
                    } else {
                        notifyListnersOfLoginFailure(AuthenticationService.AuthenticationErrors.Unkonwn, "","");
                    }
                }
            }

            @Override
            public DeviceAuthenticateUserResponse getResponse() {
                return deviceAuthenticateUserResponse;
            }
        });
    }

    /**
     * Resets the login identity and mode; a new login must set them again before
     * doUserAuthenticate runs.
     */
    private void clearData() {
        mEmail = null;
        mPhoneNumber = null;
        mCountryCode = null;
        mIsEmailLogin = false;
    }

    /**
     * Posts rather than calling directly so the callback runs on the Handler's thread, not the
     * networking callback's.
     */
    private void notifyListnersOfLoginComplete() {
         mHandler.post(new SuccessfulLoginMessage());
    }

    private void notifyListnersOfLoginFailure(AuthenticationService.AuthenticationErrors authenticationErrors,
                                              String errorCode, String errorDescription) {
         mHandler.post(new FailedLoginMessage(authenticationErrors, errorCode, errorDescription));
    }

    class SuccessfulLoginMessage implements Runnable {
        public SuccessfulLoginMessage() {
        }

        public void run() {
           mLoginCallback.onAuthenticationComplete();
        }
    }

    /**
     * Wraps the error type, code and description into a PPError when run on the Handler's thread.
     */
    class FailedLoginMessage implements Runnable {
        private final String _errorCode;
        private final String _errorDescription;
        AuthenticationService.AuthenticationErrors mErrorType;

        public FailedLoginMessage(AuthenticationService.AuthenticationErrors errorType,
                                  String errorCode, String errorDescription) {
            mErrorType = errorType;
            _errorCode = errorCode;
            _errorDescription = errorDescription;
        }

        public void run() {
            PPError<AuthenticationService.AuthenticationErrors> authenticationPPError =
                    new PPError<AuthenticationService.AuthenticationErrors> (
                            mErrorType, _errorCode, _errorDescription);
            mLoginCallback.onAuthenticationFailure(authenticationPPError);
        }
    }

}

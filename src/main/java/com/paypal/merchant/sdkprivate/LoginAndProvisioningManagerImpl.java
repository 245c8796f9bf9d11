/*
 * Runs a three-step asynchronous login for an email/password or phone/PIN user, then reports the
 * result to registered listeners. Each login entry point stores the user's identity in instance
 * fields, logs out any active merchant, and starts device interrogation. On success that chains to
 * user authentication, and then to merchant profile loading. Every outcome is posted through one
 * Handler as a runnable that calls each waiting listener once and then unregisters it. A single
 * instance is built when the class loads, and that constructor also fills the static service and
 * merchant manager references.
 */
package com.paypal.merchant.sdkprivate;

import android.os.Handler;

import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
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

import java.util.ArrayList;

/**
 * <p/>
 * This class will provide user authentication and merchant profile download
 */
public class LoginAndProvisioningManagerImpl implements
        LoginAndProvisioningManager {
    private static final String LOG_TAG = "LoginAndProvisioningManagerImpl";

    /**
     * Assigned in the static block, so getInstance never returns null once the class has loaded.
     */
    private static LoginAndProvisioningManager sLoginManager;
    /**
     * These two static references are set by the private constructor, which the static block runs
     * before any caller can reach the instance.
     */
    private static ServiceInterface serviceInterface;
    private static MerchantManager merchantManager;

    /**
     * A no-argument Handler binds to the Looper of the thread that first loads this class, so
     * every listener callback runs on that thread.
     */
    final Handler mHandler = new Handler();

    /**
     * Holds the pending login's identity between the asynchronous steps. It is read by
     * doUserAuthenticate and wiped by clearData once authentication answers.
     */
    private String mEmail = null;
    private String mPhoneNumber = null;
    private String mCountryCode = null;

    private boolean mIsEmailLogin = false;

    /**
     * Listeners pile up, one per login call, and are removed only after they get a success or
     * failure callback; onLogout does not remove them.
     */
    private ArrayList<LoginListener> mLoginListeners;

    static {
        sLoginManager = new LoginAndProvisioningManagerImpl();
    }

    private LoginAndProvisioningManagerImpl() {
        mLoginListeners = new ArrayList<LoginListener>();
        serviceInterface = ServiceInterfaceVolleyImpl.getInstance();
        merchantManager = MerchantManagerImpl.getInstance();
    }

    public static LoginAndProvisioningManager getInstance() {
        return sLoginManager;
    }

    @Override
    public void doPasswordLogin(String email, String password,
            LoginListener listener) {
        Logging.d(LOG_TAG, "doPasswordLogin");
        // The listener is added before the logout below, so it also receives onLogout when a
        // merchant is already active.
        mLoginListeners.add(listener);
        if (merchantManager.getActiveMerchant() != null) {
            logoutCurrentUser();
        }

        mPhoneNumber = null;
        mCountryCode = null;
        // Email and password are XML-encoded here, while the phone path passes its values
        // unchanged.
        mEmail = StringUtil.encodeXml(email);
        mIsEmailLogin = true;

        doDeviceInterrogation(StringUtil.encodeXml(password));
    }

    @Override
    public void doPhoneAndPinLogin(String phoneNumber, String countryCode,
            String password, LoginListener listener) {
        Logging.d("PayPal", "doPasswordLogin");
        mLoginListeners.add(listener);
        if (merchantManager.getActiveMerchant() != null) {
            logoutCurrentUser();
        }

        mPhoneNumber = phoneNumber;
        mCountryCode = countryCode;
        mEmail = null;
        mIsEmailLogin = false;

        doDeviceInterrogation(password);
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Password Login methods. Authenticate and merchant profile
    // ////////////////////////////////////////////////////////////////////////////////

    private void doDeviceInterrogation(final String password) {
        Logging.d(LOG_TAG, "Do device interrogation.");

        DeviceInterrogationRequest request = new DeviceInterrogationRequest();
        // getResponse returns this pre-built instance; the invoke parameter of the same name
        // shadows it inside the callback.
        final DeviceInterrogationResponse deviceInterrogationResponse = new DeviceInterrogationResponse();
        serviceInterface.submit(request,
                new InternalServiceCallback<DeviceInterrogationResponse>() {

                    @Override
                    public void invoke(
                            DeviceInterrogationResponse deviceInterrogationResponse) {
                        if (deviceInterrogationResponse.isSuccess()) {
                            Logging.d(LOG_TAG,
                                    "Device Interrogation is successful");

                            // The identity fields are still set at this point, because clearData
                            // runs only after the authentication reply.
                            doUserAuthenticate(password);
                        } else {
                            // Only the first service error is reported, and with no errors the
                            // code and message are empty strings. Any interrogation failure is
                            // labelled BadUserCredentials.
                            if (deviceInterrogationResponse.hasErrors()) {
                                ServiceError sError = deviceInterrogationResponse
                                        .getErrors().get(0);

                                notifyListnersOfLoginFailure(
                                        LoginErrors.BadUserCredentials,
                                        sError.getErrorCode(),
                                        sError.getMessage());
                            } else {
                                notifyListnersOfLoginFailure(
                                        LoginErrors.BadUserCredentials, "", "");
                            }
                            // Listeners see the failure later, when the posted runnable runs, so
                            // this log line comes before their callback.
                            if (deviceInterrogationResponse.hasErrors()) {
                                Logging.d(
                                        LOG_TAG,
                                        "****** Device Interrogation failed. Error = "
                                                + deviceInterrogationResponse
                                                        .getErrors().get(0)
                                                        .getDetails() + "*******");
                            }
                        }
                    }

                    @Override
                    public DeviceInterrogationResponse getResponse() {
                        return deviceInterrogationResponse;
                    }
                });
    }

    private void doUserAuthenticate(final String password) {
        Logging.d(LOG_TAG, "Do user authenticate.");

        DeviceAuthenticateUserRequest request;
        // The request shape follows the flag set by the entry method. For example, a phone login
        // leaves mIsEmailLogin false and sends number, country code and PIN.
        if (mIsEmailLogin) {
            request = new DeviceAuthenticateUserRequest(mEmail, password);

        } else {
            request = new DeviceAuthenticateUserRequest(mPhoneNumber,
                    mCountryCode, password);
        }

        final DeviceAuthenticateUserResponse deviceAuthenticateUserResponse = new DeviceAuthenticateUserResponse();

        serviceInterface.submit(request,
                new InternalServiceCallback<DeviceAuthenticateUserResponse>() {

                    @Override
                    public void invoke(
                            DeviceAuthenticateUserResponse deviceAuthenticateUserResponse) {

                        // Clearing before the result check drops the stored identity on both
                        // success and failure; profile loading does not need it.
                        clearData();
                        if (deviceAuthenticateUserResponse.isSuccess()) {

                            Logging.d(LOG_TAG,
                                    "User Authenticate is successful!");

                            // Wraps whatever token SessionTokenManager holds at this moment. The
                            // same call is repeated after the profile loads.
                            SDKCore.setCredentials(new HybridCredentials(
                                    SessionTokenManager.getSessionToken()));

                            // Listeners are not told of success yet; that waits for the profile
                            // load result.
                            doProfileLoad();

                        } // end valid response
                        else {
                            Logging.d(LOG_TAG,
                                    "***** User authentication failed! *****");

                            if (deviceAuthenticateUserResponse.hasErrors()) {
                                ServiceError sError = deviceAuthenticateUserResponse
                                        .getErrors().get(0);

                                notifyListnersOfLoginFailure(
                                        LoginErrors.BadUserCredentials,
                                        sError.getErrorCode(),
                                        sError.getMessage());
                            } else {
                                notifyListnersOfLoginFailure(
                                        LoginErrors.BadUserCredentials, "", "");
                            }
                        }

                    }

                    @Override
                    public DeviceAuthenticateUserResponse getResponse() {
                        return deviceAuthenticateUserResponse;
                    }

                });
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // CLEANER METHODS
    // ////////////////////////////////////////////////////////////////////////////////////////////////

    private void clearData() {
        // Resets the fields to their initial state, so a later login starts with no leftover phone
        // or email.
        mEmail = null;
        mPhoneNumber = null;
        mCountryCode = null;
        mIsEmailLogin = false;
    }

    /**
     * Last login step, reached only after successful authentication. It casts the manager to its
     * implementation to reach loadMerchantInfo, and turns the result into a listener success or a
     * CantLoadMerchantProfile failure.
     */
    private void doProfileLoad() {
        Logging.d(LOG_TAG, "Do merchant profile load.");

        ((MerchantManagerImpl) MerchantManagerImpl.getInstance())
                .loadMerchantInfo(new DefaultResponseHandler<Merchant, PPError<PPError.BasicErrors>>() {
                    @Override
                    public void onSuccess(Merchant merchant) {

                        Logging.d(LOG_TAG, "***** Profile load is also done! *****");

                        SDKCore.setCredentials(new HybridCredentials(
                                SessionTokenManager.getSessionToken()));

                        notifyListnersOfLoginComplete(SessionTokenManager
                                .getSessionToken());

                        Logging.d("PPHSDK", "Profile load complete.");
                    }

                    @Override
                    public void onError(PPError<PPError.BasicErrors> error) {
                        Logging.d(LOG_TAG, "***** profile loading failed!! *****");

                        // The profile error's detail code and message become the code and
                        // description of the listener's error.
                        notifyListnersOfLoginFailure(
                                LoginErrors.CantLoadMerchantProfile,
                                error.getDetailErrorCode(),
                                error.getDetailedMessage());
                    }
                });
    }

    /**
     * Logs out the currently logged in merchant by clearing the session token,
     * then notifies the registered listeners of the logout.
     */
    @Override
    public void logoutCurrentUser() {

        // After the token is cleared, every registered listener gets onLogout but stays registered
        // for a later login result.
        SessionTokenManager.clear();

        for (LoginListener listener : mLoginListeners) {
            listener.onLogout();
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Helpers
    // /////////////////////////////////////////////////////////////////////

    private void notifyListnersOfLoginComplete(final String sessionToken) {
        // The runnable reads the session token itself when it runs on the handler thread.
        mHandler.post(new SuccessfulLoginMessage());
    }

    private void notifyListnersOfLoginFailure(LoginErrors errorType,
            String errorCode, String errorDescription) {
        // Posting rather than calling directly means listeners run on the handler's thread, after
        // the network callback returns.
        mHandler.post(new FailedLoginMessage(errorType, errorCode,
                errorDescription));
    }

    /**
     * Delivers a success result carrying the current session token, then unregisters each listener
     * it notified.
     */
    class SuccessfulLoginMessage implements Runnable {

        public SuccessfulLoginMessage() {

        }

        @Override
        public void run() {
            PPError<LoginErrors> ppe = new PPError<LoginErrors>(
                    LoginErrors.Success);

            // Iterating over a copy lets the loop remove entries from mLoginListeners without a
            // ConcurrentModificationException. Listeners added during a callback are not called in
            // this pass.
            ArrayList<LoginListener> listeners = new ArrayList<LoginListener>(
                    mLoginListeners);

            for (LoginListener listener : listeners) {
                listener.onLoginComplete(
                        SessionTokenManager.getSessionToken(), ppe);
                // Each listener is one-shot. If it was added twice, the two copy entries remove
                // both occurrences in turn.
                mLoginListeners.remove(listener);
            }
        }
    }

    /**
     * Delivers a failure with a null session token. Its error carries the chosen LoginErrors type
     * plus the service error code and description.
     */
    class FailedLoginMessage implements Runnable {
        LoginErrors mErrorType;
        private final String _errorCode;
        private final String _errorDescription;

        public FailedLoginMessage(LoginErrors _mErrorType, String errorCode,
                String errorDescription) {
            this.mErrorType = _mErrorType;
            this._errorCode = errorCode;
            this._errorDescription = errorDescription;
        }

        @Override
        public void run() {
            // Built once and shared by every listener notified in this pass.
            PPError<LoginErrors> ppe = new PPError<LoginErrors>(mErrorType,
                    this._errorCode, this._errorDescription);

            ArrayList<LoginListener> listeners = new ArrayList<LoginListener>(
                    mLoginListeners);

            for (LoginListener listener : listeners) {
                listener.onLoginComplete(null, ppe);
                mLoginListeners.remove(listener);
            }
        }
    }
}

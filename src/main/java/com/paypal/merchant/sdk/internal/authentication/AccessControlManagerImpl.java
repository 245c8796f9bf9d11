/*
 * Lazy singleton that guards requests with the SDK's stored credentials, reading them through
 * SDKCore on each call. When a request is rejected, onInvalidCredentials refreshes the OAuth token
 * through AuthenticationServiceImpl, stores the new credentials and resubmits the request through
 * the Volley service, remembering that request. A second rejection of the same request, or a
 * failed refresh, ends in failWithInvalidCredentials. initializeMerchant separately loads merchant
 * info through MerchantManagerImpl and translates its errors for the caller.
 */
package com.paypal.merchant.sdk.internal.authentication;

import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.AuthenticationServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceResponse;

/**
 * {@link AccessControlManager} for OAuth credentials that carry a refresh URL. It also resolves
 * the merchant of newly set credentials.
 */
public class AccessControlManagerImpl implements AccessControlManager {

    private static final String LOG_TAG = AccessControlManagerImpl.class.getSimpleName();
    /**
     * Code of the ServiceError that failWithInvalidCredentials adds to the request's response.
     */
    private static final String INVALID_TOKEN_ERROR_CODE = "520003";
    private static AccessControlManagerImpl sInstance;

    /**
     * The last request sent again after a refresh. If the server rejects it once more, the
     * credentials are given up on instead of being refreshed in a loop.
     */
    private ServiceRequest mLastRetriedRequest;

    private AccessControlManagerImpl() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized AccessControlManagerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new AccessControlManagerImpl();
        }
        return sInstance;
    }

    /**
     * Loads the merchant of the current credentials and makes it the active merchant. The outcome
     * goes to the handler.
     */
    public void initializeMerchant(final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> handler) {
        ((MerchantManagerImpl) MerchantManagerImpl.getInstance()).loadMerchantInfo(new DefaultResponseHandler<Merchant, PPError<PPError.BasicErrors>>() {
            @Override
            public void onSuccess(Merchant merchant) {
                if (handler != null) {
                    handler.onSuccess(merchant);
                }
            }

            @Override
            public void onError(PPError<PPError.BasicErrors> error) {
                Logging.e(LOG_TAG, "initializeMerchant failed: " + error);
                if (handler != null) {
                    // Only BasicErrors.Failure maps to MerchantErrors.Failure and every other code
                    // becomes Unknown, while the detail code and message are passed through
                    // unchanged.
                    MerchantManager.MerchantErrors code = error.getErrorCode() == PPError.BasicErrors.Failure
                            ? MerchantManager.MerchantErrors.Failure : MerchantManager.MerchantErrors.Unknown;
                    handler.onError(new PPError<MerchantManager.MerchantErrors>(code, error.getDetailErrorCode(), error.getDetailedMessage()));
                }
            }
        });
    }

    @Override
    public boolean shouldPerformCredentialCheck() {
        Credentials credentials = SDKCore.getCredentials();
        // Only OAuth credentials with a non-empty refresh URL can be refreshed; any other
        // credential type, or a missing URL, gives false.
        return credentials instanceof OAuthCredentials && StringUtil.isNotEmpty(((OAuthCredentials) credentials).getRefreshUrl());
    }

    @Override
    public boolean isHavingValidCredentials() {
        Credentials credentials = SDKCore.getCredentials();
        if (credentials == null || StringUtil.isEmpty(credentials.getToken())) {
            return false;
        }
        // A present token is enough for non-OAuth credentials, while OAuth credentials must also
        // be unexpired.
        return !(credentials instanceof OAuthCredentials) || !((OAuthCredentials) credentials).isExpired();
    }

    @Override
    public void refreshCredentials(final ServiceRequest request, final InternalServiceCallback callback) {
        Credentials credentials = SDKCore.getCredentials();
        // Checked first, so the cast to OAuthCredentials below cannot fail.
        if (!shouldPerformCredentialCheck()) {
            failWithInvalidCredentials(callback);
            return;
        }
        Logging.d(LOG_TAG, "refreshCredentials: refreshing the access token");
        AuthenticationServiceImpl.getInstance().refreshAccessToken(((OAuthCredentials) credentials).getRefreshUrl(),
                new ServiceCallback<OAuthCredentials>() {
                    @Override
                    public void invoke(OAuthCredentials newCredentials) {
                        // A refresh counts only if the call succeeded and returned a non-empty
                        // token; anything else fails the request.
                        if (isSuccess() && newCredentials != null && StringUtil.isNotEmpty(newCredentials.getToken())) {
                            SDKCore.setCredentials(newCredentials);
                            // Recorded before resubmitting so that, if the server rejects the
                            // resubmitted request, onInvalidCredentials recognises it and stops
                            // instead of refreshing again.
                            mLastRetriedRequest = request;
                            ServiceInterfaceVolleyImpl.getInstance().submit(request, callback);
                        } else {
                            failWithInvalidCredentials(callback);
                        }
                    }
                });
    }

    @Override
    public void onInvalidCredentials(ServiceRequest request, InternalServiceCallback callback) {
        // Compares by identity, so only the exact request object resubmitted after the last
        // refresh is given up on. Clearing the field lets a later rejection of another request
        // refresh again.
        if (request == mLastRetriedRequest) {
            mLastRetriedRequest = null;
            failWithInvalidCredentials(callback);
        } else {
            refreshCredentials(request, callback);
        }
    }

    /**
     * The application's authentication listeners are told, and the request ends with the
     * server's invalid token error.
     */
    @SuppressWarnings("unchecked")
    private void failWithInvalidCredentials(InternalServiceCallback callback) {
        Logging.e(LOG_TAG, "The credentials are invalid and could not be refreshed");
        // Listeners are notified before the callback runs, on every path that ends here.
        PayPalHereSDK.notifyAuthenticationListeners();
        // The error is added to the callback's own response object, which is then handed back to
        // that same callback.
        ServiceResponse response = callback.getResponse();
        response.addError(new ServiceError(INVALID_TOKEN_ERROR_CODE, "Invalid or expired access token", null));
        callback.invoke(response);
    }
}

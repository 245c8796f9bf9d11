/*
 * Refreshes an OAuth access token and reports the outcome to a caller-supplied ServiceCallback. A
 * lazily created singleton keeps the shared service interface in a static field that its private
 * constructor sets. refreshAccessToken reads the credentials held by SDKCore. For OAuth
 * credentials it submits a refresh request whose internal callback turns the response into new
 * OAuthCredentials or mapped errors. For any other credentials it fails at once through one of two
 * helpers, each adding an error, marking failure and invoking with null.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AccessTokenRefreshRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AccessTokenRefreshResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;
import com.paypal.networking.domain.ServiceError;

public class AuthenticationServiceImpl implements AuthenticationService {

    /**
     * Static, but only assigned in the private constructor, so it stays null until getInstance has
     * run once.
     */
    private static ServiceInterface mService;
    private static AuthenticationServiceImpl sInstance;
    private static final String LOG_TAG = AuthenticationServiceImpl.class.getSimpleName();

    /**
     * Instead of constructor, get instance from getInstance method
     */
    private AuthenticationServiceImpl() {
        mService = ServiceInterfaceImpl.getInstance();
    }

    /**
     * Initializes singleton instance
     *
     * @return the singleton instance
     */
    public synchronized static AuthenticationService getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (sInstance == null) {
            sInstance = new AuthenticationServiceImpl();
        }

        return sInstance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshAccessToken(final String refreshToken, final ServiceCallback<OAuthCredentials> serviceCallback) {

        // Credentials are read at call time, so a later change in SDKCore affects the next
        // refresh.
        final Credentials credentials = SDKCore.getCredentials();

        if ((credentials instanceof OAuthCredentials)) {

            final AccessTokenRefreshRequest request = new AccessTokenRefreshRequest(refreshToken);
            // This empty object is handed to the service layer through getResponse; the handler
            // below reads its invoke argument rather than this field.
            final AccessTokenRefreshResponse response = new AccessTokenRefreshResponse();

            InternalServiceCallback<AccessTokenRefreshResponse> callback = new InternalServiceCallback<AccessTokenRefreshResponse>() {
                @Override
                public void invoke(AccessTokenRefreshResponse accessTokenRefreshResponse) {
                    Logging.logServiceCallResult(request, accessTokenRefreshResponse, null);

                    // There are three outcomes. Success builds credentials from the new token,
                    // refresh URL and expiration time. Failure with errors maps each error.
                    // Anything else, such as a null response or a failure with no errors, gets a
                    // generic unknown error. The passed-in refresh token is not copied into the
                    // new credentials.
                    if (accessTokenRefreshResponse != null && accessTokenRefreshResponse.isSuccess()) {
                        final OAuthCredentials newCredentials = new OAuthCredentials(
                                accessTokenRefreshResponse.getNewAccessToken(),
                                accessTokenRefreshResponse.getRefreshUrl(),
                                accessTokenRefreshResponse.getNewExpirationTime());

                        // Success is set before invoke so the caller sees the status when its
                        // callback runs.
                        serviceCallback.setSuccess(true);
                        serviceCallback.invoke(newCredentials);
                    } else if (accessTokenRefreshResponse != null && !accessTokenRefreshResponse.isSuccess() && accessTokenRefreshResponse.hasErrors()) {
                        for (ServiceError error : accessTokenRefreshResponse.getErrors()) {
                            serviceCallback.addError(LibraryErrors.mapApiErrors(error));
                        }

                        serviceCallback.setSuccess(false);
                        serviceCallback.invoke(null);
                    } else {
                        // The fully qualified name is needed because the imported ServiceError is
                        // the networking type, not the SDK exception type.
                        serviceCallback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError(
                                "-1",
                                "The response indicates a failure but provided no message.",
                                null,
                                LibraryErrors.CommonErrors.UnknownError
                        ));
                        serviceCallback.setSuccess(false);
                        serviceCallback.invoke(null);
                    }
                }

                @Override
                public AccessTokenRefreshResponse getResponse() {
                    return response;
                }
            };

            // The result reaches the caller only through serviceCallback, from inside the internal
            // callback.
            mService.submit(request, callback);
        } else {
            // A null credential also lands in this else branch, since instanceof is false for
            // null, and it is reported as having no authentication method.
            if (credentials instanceof HybridCredentials) {
                Logging.e(LOG_TAG, "refreshAccessToken not supported with Hybrid Authentication method");
                respondWith_UnsupportedOperation(serviceCallback);
            } else {
                Logging.e(LOG_TAG, "refreshAccessToken no supported authentication method specified");
                respondWith_NoAuthMethodSpecified(serviceCallback);
            }
        }
    }

    /**
     * The error is added and failure set before invoke, so the callback sees both when it runs.
     */
    private void respondWith_NoAuthMethodSpecified(final ServiceCallback<?> callback) {
        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError(
                LibraryErrors.NoTokenError,
                "You are attempting to use a method with no authentication method specified.",
                null,
                LibraryErrors.CommonErrors.NoTokenError));
        callback.setSuccess(false);
        callback.invoke(null);
    }

    private void respondWith_UnsupportedOperation(final ServiceCallback<?> callback) {
        callback.addError(new com.paypal.merchant.sdk.internal.exception.ServiceError(
                LibraryErrors.UnSupportedOperationError,
                "this operation is not supported with the authentication method you are using.",
                null,
                LibraryErrors.CommonErrors.UnSupportedOperationError));
        callback.setSuccess(false);
        callback.invoke(null);
    }

}

/*
 * Runs two requests in a row on the shared Volley service interface, with the second started from
 * the first one's callback. It relies on the process-wide SessionTokenManager. The merchant token
 * is saved before the customer login. In the login callback the token left by the login is taken
 * as the customer's, and the merchant token is put back before anything else happens. The check-in
 * request then carries the customer token in its own header, so the global token never has to
 * change again. start should be called once per instance.
 */
package com.paypal.here.communication.requests.checkin.debug;

import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.SessionTokenManager;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.CustomerCheckinRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.CustomerCheckinResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceAuthenticateUserRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.DeviceAuthenticateUserResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debug tool: checks a customer in at the merchant's location, as the customer's own app would.
 * It signs the customer in to get a customer session token, puts the merchant's session token
 * back, then sends the customer check-in under the customer's token. The callback gets true when
 * the check-in succeeded.
 */
public class CustomerCheckinMetaRequest {

    private static final String LOG_TAG = CustomerCheckinMetaRequest.class.getSimpleName();

    private final String _username;
    private final String _password;
    private final double _latitude;
    private final double _longitude;
    private final String _payerId;
    private final String _locationId;
    private final ServiceCallback<Boolean> _callback;
    private final ServiceInterface _serviceInterface;

    public CustomerCheckinMetaRequest(String username, String password, double latitude, double longitude,
            String payerId, String locationId, ServiceCallback<Boolean> callback) {
        _username = username;
        _password = password;
        _latitude = latitude;
        _longitude = longitude;
        _payerId = payerId;
        _locationId = locationId;
        _callback = callback;
        _serviceInterface = ServiceInterfaceVolleyImpl.getInstance();
    }

    public void start() {
        // This must be read before the login is submitted. The login callback treats whatever
        // token is present afterwards as the customer's.
        final String merchantSessionToken = SessionTokenManager.getSessionToken();
        final DeviceAuthenticateUserRequest request = new DeviceAuthenticateUserRequest(_username, _password);
        final DeviceAuthenticateUserResponse response = new DeviceAuthenticateUserResponse();
        _serviceInterface.submit(request, new InternalServiceCallback<DeviceAuthenticateUserResponse>() {
            @Override
            public void invoke(DeviceAuthenticateUserResponse authenticateResponse) {
                // The token is read before it is restored, and it is restored in both branches.
                // The merchant's token is therefore back even when the customer login fails.
                final String customerSessionToken = SessionTokenManager.getSessionToken();
                SessionTokenManager.setSessionToken(merchantSessionToken);
                if (authenticateResponse.isSuccess()) {
                    checkin(customerSessionToken);
                } else {
                    Logging.e(LOG_TAG, "Customer login failed");
                    finish(false);
                }
            }

            @Override
            public DeviceAuthenticateUserResponse getResponse() {
                return response;
            }
        });
    }

    private void checkin(final String customerSessionToken) {
        // The anonymous subclass adds two things to the base check-in request: the customer's
        // token as a header and the locationId in the body. The global token already belongs to
        // the merchant again at this point.
        final CustomerCheckinRequest request = new CustomerCheckinRequest(_latitude, _longitude, _payerId) {
            @Override
            public Map<String, String> getHeaderValues() {
                // super.getHeaderValues must return a map that accepts put.
                Map<String, String> headers = super.getHeaderValues();
                headers.put("X-PAYPAL-DEVICE-AUTH-TOKEN", customerSessionToken);
                return headers;
            }

            @Override
            public String getPayloadAsString() {
                try {
                    // Parses the base payload, adds locationId and serialises it again. A null
                    // locationId is dropped by put.
                    return new JSONObject(super.getPayloadAsString()).put("locationId", _locationId).toString();
                } catch (JSONException e) {
                    Logging.e(LOG_TAG, "Exception in getPayloadAsString of CustomerCheckinMetaRequest. Exception: ", e);
                    // If the base payload is not valid JSON, it is sent unchanged, without
                    // locationId.
                    return super.getPayloadAsString();
                }
            }
        };
        final CustomerCheckinResponse response = new CustomerCheckinResponse();
        _serviceInterface.submit(request, new InternalServiceCallback<CustomerCheckinResponse>() {
            @Override
            public void invoke(CustomerCheckinResponse checkinResponse) {
                finish(checkinResponse.isSuccess());
            }

            @Override
            public CustomerCheckinResponse getResponse() {
                return response;
            }
        });
    }

    /**
     * setSuccess runs before invoke, so the callback already holds its success flag when invoked.
     * Every path ends here exactly once.
     */
    private void finish(boolean success) {
        _callback.setSuccess(success);
        _callback.invoke(success);
    }
}

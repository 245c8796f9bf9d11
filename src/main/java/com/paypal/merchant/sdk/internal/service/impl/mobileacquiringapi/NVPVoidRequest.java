package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.networking.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Server request for voiding the payment done.
 */
public class NVPVoidRequest extends AbstractJsonRequest {

    /**
     * Tag returned by getLoggingName.
     */
    private static final String LOG_TAG = NVPVoidRequest.class.getSimpleName();

    /**
     * The transaction Id for the payment to be voided
     */
    private String mTransactionId;

    /**
     * Void request should contain the valid transactionId.
     * 
     * @param transactionId the authorization to void
     */
    public NVPVoidRequest(String transactionId) {
        // Sent as AUTHORIZATIONID, so this must be the authorization id rather than a capture id.
        mTransactionId = transactionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPayloadAsString() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getHeaderValues() {
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("X-PAYPAL-REQUEST-SOURCE", AllServers.getRequestSource());
        headerParams.put("User-Agent", AllServers.getUserAgent());
        return headerParams;
    }

    /**
     * Merchant can void an authorization by passing this request.
     */
    @Override
    public String getURI() {
        // The base URL is resolved on every call.
        String voidUrl = AllServers.Utils.transformUrlSession(AllServers.getUrlForApi("NVPVoid"));
        StringBuilder url = new StringBuilder();
        url.append(voidUrl);
        // Parameter values are appended as they are, without URL encoding, so the token and id
        // must already be URL-safe.
        url.append("?").append("METHOD" + "=").append("DoVoid").append("&");
        // This call uses its own API version string, separate from the refund request.
        url.append("VERSION" + "=").append("92.0").append("&");
        Credentials creds = SDKCore.getCredentials();
        url.append("AUTHTOKEN" + "=").append(creds.getToken()).append("&");
        // Last parameter, so no trailing "&" is appended.
        url.append("AUTHORIZATIONID" + "=").append(mTransactionId);
        return url.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.GET;
    }
}

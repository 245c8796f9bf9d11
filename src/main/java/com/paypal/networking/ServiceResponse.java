package com.paypal.networking;

import com.paypal.networking.domain.ServiceNetworkResponse;

/**
 * S is the parsed success type passed to onSuccess. T is the failure object passed to onFailure.
 */
public interface ServiceResponse<S, T> extends ServiceErrorHandler{
    /**
     * Handles an HTTP error response, typically by adding a ServiceError.
     *
     * @param serviceNetworkResponse The network response
     */
    void basicHttpFailureResponse(ServiceNetworkResponse serviceNetworkResponse);

    /**
     * Override this method if you need to parse the contents of the response.
     *
     * @param serviceNetworkResponse network response to parse
     */
    void parseResponse(ServiceNetworkResponse serviceNetworkResponse);

    /**
     * Override this method if you have any logic you want to execute when the response has been
     * successfully parsed.
     *
     * @param parsedJson The object to try parsing the JSON into
     */
    void onSuccess(S parsedJson);

    /**
     * WalletResponse binds T to ServiceNetworkResponse, so a failure carries the raw network
     * reply.
     */
    void onFailure(T failureObject);

    /**
     * Determines whether the service response can handle an empty response.
     *
     * @return true if empty response allowed and false otherwise.
     */
    boolean canHandleEmptyResponse();

    /**
     * Returns the reply kept by the implementation. WalletResponse sets it only inside
     * parseResponse.
     */
    ServiceNetworkResponse getNetworkResponse();

    /**
     * Sets the correlation id of the response.
     *
     * @param correlationId The correlation id.
     */
    void setCorrelationId(String correlationId);

    /**
     * Gets the correlation id.
     *
     * @return The correlation id.
     */
    String getCorrelationId();
}

package com.paypal.networking;

import android.content.Context;

/**
 * Client that submits service requests.
 */
public interface ServiceInterface {

    /**
     * Submits the service request.
     *
     * @param serviceRequest the ServiceRequest that needs to be submitted.
     * @param serviceCallback a callback to call with results
     */
    void submit(ServiceRequest serviceRequest, InternalServiceCallback serviceCallback);

    /**
     * Cancels the pending requests.
     *
     * @param tag the tag with which the requests need to be canceled.
     */
    void cancelPendingRequest(Object tag);

    /**
     * Set the interceptor to implement on the Request / Response.
     *
     * @param interceptor the interceptor to use for subsequent requests
     */
    void setInterceptor(ServiceRequestInterceptor interceptor);

    /**
     * Initializes the service with the specified context.
     *
     * @param context the context to load with.
     */
    void init(Context context);

    /**
     * Removes stored cookies for all later requests sent through this client.
     */
    void clearCookieStore();

    /**
     *
     * @return true if has tasks.
     */
    boolean hasTasks();
}

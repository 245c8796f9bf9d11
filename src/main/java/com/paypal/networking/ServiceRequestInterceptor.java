package com.paypal.networking;

/**
 * Interface for limiter or filters to implement on a ServiceRequest/ServiceNetworkResponse
 */
public interface ServiceRequestInterceptor {

    /**
     * Intercepts the Request Call and Returns true or false
     *
     * @param request  the request to examine
     * @param response the response to examine
     * @return true for a successful interception, false otherwise
     */
    boolean intercept(ServiceRequest request, InternalServiceCallback response);

    /**
     * When the interceptor is set, in which its checking to see if a call is allowed to be made
     *
     * @param request the request to examine
     */
    void preHandle(ServiceRequest request);

    /**
     * Performs dropping of requests from the queue
     *
     * @param request  the request to possibly drop from a queue
     * @param response the response to use for conditional checking and dropping
     */
    void postHandle(ServiceRequest request, InternalServiceCallback response);

}

/*
 * Watches finished service calls and, when a response reports errors, sends the request name, the
 * first error's code and the response's correlation id to the tracking service. Nothing happens
 * before a request is sent, and intercept never takes a request over, so the class only observes
 * responses.
 */
package com.paypal.here.domain.reporting;

import com.paypal.here.communication.debug.FakeServerRequestInterceptor;
import com.paypal.here.services.reporting.TrackingService;
import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;
import com.paypal.networking.domain.ServiceError;

/**
 * Logs network errors to the tracking service
 */
public class CrittercismNetworkEventReporter implements ServiceRequestInterceptor {

    private final TrackingService _trackingService;

    public CrittercismNetworkEventReporter(TrackingService trackingService) {
        this._trackingService = trackingService;
    }

    @Override
    public void preHandle(ServiceRequest request) {
    }

    @Override
    public void postHandle(ServiceRequest request, InternalServiceCallback callback) {
        // Only the first error in the list is logged and any later ones are ignored. The cast
        // expects every entry to be a ServiceError.
        if (callback.getResponse().hasErrors()) {
            ServiceError serviceError = (ServiceError) callback.getResponse().getErrors().get(0);
            String correlationId = callback.getResponse().getCorrelationId();
            String name = FakeServerRequestInterceptor.Tools.getRequestName(request);
            _trackingService.logNetworkError(name, serviceError.getErrorCode(), correlationId);
        }
    }

    @Override
    public boolean intercept(ServiceRequest request, InternalServiceCallback callback) {
        // Returns false for every request; all the work of this class happens in postHandle.
        return false;
    }
}

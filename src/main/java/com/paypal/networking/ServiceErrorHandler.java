/*
 * Tracks whether a service call succeeded and collects the ServiceError objects recorded along the
 * way.
 */
package com.paypal.networking;

import com.paypal.networking.domain.ServiceError;

import java.util.List;

public interface ServiceErrorHandler {
    public boolean isSuccess();

    public void addError(ServiceError error);
    public boolean hasErrors();
    public List<ServiceError> getErrors();
}

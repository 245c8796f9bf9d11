/*
 * Holds the outcome of a service call: a success flag that callers or subclasses set directly, and
 * an error list filled through addError, with hasErrors true once any error is added.
 */
package com.paypal.merchant.sdk.internal.service.impl;

import com.paypal.networking.domain.ServiceError;
import com.paypal.networking.ServiceErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages errors/success for service response.
 */
public abstract class AbstractResponse implements ServiceErrorHandler {

    public boolean isSuccess = false;

    private List<ServiceError> errors = new ArrayList<ServiceError>();

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public void addError(ServiceError error) {
        this.errors.add(error);
    }

    @Override
    public boolean hasErrors() {
        return errors.size() > 0;
    }

    @Override
    public List<ServiceError> getErrors() {
        // Returns the live list, so changes made by callers affect hasErrors.
        return errors;
    }

	/**
	 * Returns null here; subclasses can override it to supply a correlation id.
	 */
	public String getCorrelationId() {
		//no id
		return null;
	}
}

/*
 * Base response state: a success flag, a correlation id and an ordered list of ServiceError
 * entries that subclasses and callers add to.
 */
package com.paypal.networking.domain;

import com.paypal.networking.ServiceErrorHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractResponse implements ServiceErrorHandler {

    /**
     * Stays false until a subclass sets it, as WalletResponse.onSuccess does.
     */
    public boolean isSuccess = false;

    @Override
    public boolean isSuccess() {
        return isSuccess;
    }

    protected ServiceNetworkResponse networkResponse;

    protected String _correlationId = "";
    public String getCorrelationId() { return _correlationId; }
    public void setCorrelationId(String correlationId) { _correlationId = correlationId; }

    private List<ServiceError> errors = new ArrayList<>();

    @Override
    public void addError(ServiceError error) {
        this.errors.add(error);
    }

    @Override
    public boolean hasErrors() {
        return this.errors.size() > 0;
    }

    @Override
    public List<ServiceError> getErrors() {
        // Returns the live list, so changes made by callers affect hasErrors.
        return this.errors;
    }
}

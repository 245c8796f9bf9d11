/*
 * Base for callers that receive a result of type T, also acting as a ServiceErrorHandler.
 * Subclasses implement invoke, while the base class keeps a success flag that starts true and a
 * list that error handlers append ServiceError entries to. getErrors returns that same list, and
 * hasErrors is true once it holds any entry.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.networking.ServiceErrorHandler;
import com.paypal.networking.domain.ServiceError;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is called by the caller to listen to response
 * 
 * 
 * @param <T>
 */
public abstract class ServiceCallback<T> implements ServiceErrorHandler {

    /**
     * Starts true and changes only through setSuccess; adding errors does not clear it.
     */
    protected boolean mSuccess = true;
    
    private List<ServiceError> mErrors = new ArrayList<ServiceError>();

    /**
     * Success callback handler.
     * 
     * @param data
     */
    abstract public void invoke(T data);

    @Override
	public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    @Override
	public void addError(ServiceError error) {
    	mErrors.add(error);
    }

    @Override
    public List<ServiceError> getErrors() {
        return mErrors;
    }
    
    @Override
	public boolean hasErrors() {
        return !(mErrors == null || mErrors.isEmpty());
    }
    
    /**
     * Returns null here; subclasses can override it.
     */
    public String getCorrelationId() {
        return null;
    }
}

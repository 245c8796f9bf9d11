/*
 * Fans interceptor callbacks out to a list of registered interceptors, so the networking layer can
 * hold one interceptor while many take part. preHandle and postHandle reach every registered
 * interceptor in registration order. intercept stops at the first interceptor that claims the
 * request.
 */
package com.paypal.merchantcore.services;

import com.paypal.networking.InternalServiceCallback;
import com.paypal.networking.ServiceRequest;
import com.paypal.networking.ServiceRequestInterceptor;

import java.util.ArrayList;
import java.util.List;

public class RequestInterceptorDispatcher implements ServiceRequestInterceptor {
    /**
     * Kept in registration order, and registration refuses duplicates as judged by equals.
     */
    List<ServiceRequestInterceptor> _registeredListeners = new ArrayList<>();

    public void registerInterceptor(ServiceRequestInterceptor interceptor){
        if (!_registeredListeners.contains(interceptor))
            _registeredListeners.add(interceptor);
    }

    /**
     * Removing an interceptor that was never registered does nothing.
     */
    public void unregisterInterceptor(ServiceRequestInterceptor interceptor){
        if (_registeredListeners.contains(interceptor))
            _registeredListeners.remove(interceptor);
    }

    private void notifyPreHandle(ServiceRequest request){
        for (ServiceRequestInterceptor interceptor : _registeredListeners) {
            interceptor.preHandle(request);
        }
    }

    private void notifyPostHandle(ServiceRequest request, InternalServiceCallback callback){
        for (ServiceRequestInterceptor interceptor : _registeredListeners) {
            interceptor.postHandle(request, callback);
        }
    }

    /**
     * Returns false when the list is empty or no interceptor returns true. Interceptors after the
     * first one that returns true are not asked.
     */
    private boolean notifyIntercept(ServiceRequest request, InternalServiceCallback callback){
        boolean retVal = false;
        for (ServiceRequestInterceptor interceptor : _registeredListeners) {
           retVal = interceptor.intercept(request, callback);
            if( retVal)
                break;
        }
        return retVal;
    }


    @Override
    public void preHandle(ServiceRequest request) {
        notifyPreHandle(request);
    }

    @Override
    public void postHandle(ServiceRequest request, InternalServiceCallback callback) {
        notifyPostHandle(request,callback);
    }

    @Override
    public boolean intercept(ServiceRequest request, InternalServiceCallback callback) {
        return notifyIntercept(request,callback);
    }
}

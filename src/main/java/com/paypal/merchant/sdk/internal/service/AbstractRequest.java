/*
 * Supplies default ServiceRequest behaviour for subclasses: an empty body content type, logging
 * enabled under the runtime class name with no custom payload, and timing measured from object
 * creation.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.networking.ServiceRequest;

import java.util.Date;

/**
 * Provides base/default service request implementation
 */
public abstract class AbstractRequest implements ServiceRequest {

    /**
     * Set when the request object is constructed; it is public and non-final, so reassigning it
     * shifts getTimeSinceRequestBegan.
     */
    public Date mStartTime = new Date();
    public final static String EMPTY = "";


    @Override
    public String getBodyContentType() {
        return EMPTY;
    }

    @Override
    public Boolean loggingAllowed() {
        return true;
    }

    @Override
    public String getCustomLoggingPayload() {
        return null;
    }

    @Override
    public String getLoggingName() {
        return this.getClass().getName();
    }

    @Override
    public Date getStartTime() {
        return mStartTime;
    }

    @Override
    public long getTimeSinceRequestBegan() {
        // Elapsed milliseconds, e.g. a start at 1000 ms read at 1250 ms gives 250.
        return new Date().getTime() - getStartTime().getTime();
    }
}

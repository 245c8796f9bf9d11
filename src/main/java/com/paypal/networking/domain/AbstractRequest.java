/*
 * Supplies default request behaviour: an empty body content type, logging turned on, a class-name
 * logging label, and timing measured from construction.
 */
package com.paypal.networking.domain;

import com.paypal.networking.ServiceRequest;

import java.util.Date;

public abstract class AbstractRequest implements ServiceRequest{

    public Date mStartTime = new Date();

    @Override
    public String getBodyContentType() {
        return "";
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
        // Uses the runtime class name, so a WalletRequest logs as
        // com.paypal.merchantcore.services.wallet.WalletRequest.
        return getClass().getName();
    }

    @Override
    public Date getStartTime() {
        return this.mStartTime;
    }

    @Override
    public long getTimeSinceRequestBegan() {
        // Gives the milliseconds elapsed since mStartTime; reassigning that public field changes
        // the result.
        return new Date().getTime() - getStartTime().getTime();
    }

}

/*
 * Callback a caller passes to the request handler presenter, which reports an outcome as one of
 * the CallBackEvent values.
 */
package com.paypal.here.handlers.error;

import com.paypal.android.base.commons.patterns.events.EventType;

public interface GenericCallBack {

    public void onCallBack(EventType callBackEvent);

    public static enum CallBackEvent implements EventType {
        RETRY_REQUEST,
        REQUEST_TIMEOUT,
        SESSION_TIMEOUT_RESUBMIT_REQUEST,
        REQUEST_CANCELED,
        NO_NETWORK
    }
}

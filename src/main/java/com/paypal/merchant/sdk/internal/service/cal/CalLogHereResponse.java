package com.paypal.merchant.sdk.internal.service.cal;

import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * Represents the response to a cal log request.
 */
public class CalLogHereResponse extends AbstractHereJsonResponse {

    /**
     * The same batch the request sent, kept so the caller can act on it once the outcome is known.
     */
    private List<CalMessage> list;

    /**
     * Create a response for the request that was made.
     * @param list The messages that were sent.
     */
    public CalLogHereResponse(List<CalMessage> list) {
        this.list = list;
    }

    @Override
    public void onSuccess(JSONObject jsonData) {
    	// Success depends only on which callback runs. The response body is not inspected.
    	this.isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
    	this.isSuccess = false;
    }

    /**
     * Returns a queue.
     * @return the queue
     */
    public List<CalMessage> getList() {
        return list;
    }
}

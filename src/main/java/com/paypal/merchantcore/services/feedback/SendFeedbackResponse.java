/*
 * Judges the feedback reply by HTTP status alone: parseResponse stores the network response and
 * sets isSuccess only for status 201. The body is not parsed here. The correlation id is always
 * empty, so any placeholder ServiceError built from this response carries an empty id.
 */
package com.paypal.merchantcore.services.feedback;

import com.google.gson.Gson;
import com.paypal.merchantcore.domain.feedback.TicketDTO;
import com.paypal.merchantcore.services.common.ServiceInterfaceResponse;
import com.paypal.networking.domain.AbstractResponse;
import com.paypal.networking.domain.ServiceNetworkResponse;

public class SendFeedbackResponse extends AbstractResponse implements ServiceInterfaceResponse<TicketDTO, ServiceNetworkResponse> {

    private ServiceNetworkResponse _networkResponse;
    private TicketDTO _ticket;
    private final Gson _objectMapper;

    public SendFeedbackResponse(Gson objectMapper) {
        this._objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse networkResponse) {
        this._networkResponse = networkResponse;
        // Any other status, including 200, counts as failure.
        if (_networkResponse.statusCode == 201)
            onSuccess(_ticket);
        else
            onFailure(networkResponse);
    }

    @Override
    public void onSuccess(TicketDTO responseObject) {
        this.isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        this.isSuccess = false;
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse networkResponse) {

    }

    @Override
    public String getCorrelationId() {
        return "";
    }

    /**
     * The supplied id is discarded.
     */
    @Override
    public void setCorrelationId(String correlationId) {

    }

    @Override
    public boolean canHandleEmptyResponse() {
        return false;
    }

    @Override
    public ServiceNetworkResponse getNetworkResponse() {
        return _networkResponse;
    }

    public TicketDTO getTicket() {
        return _ticket;
    }

    @Override
    public TicketDTO getResult() {
        return _ticket;
    }
}

/*
 * Parses the reply to a ticket-creation request and records whether it succeeded. parseResponse
 * keeps the raw network response and decodes the body as JSON into a TicketDTO with the injected
 * Gson. It marks success only for HTTP 201; any other status or a parse exception marks failure.
 * Callers then read the parsed ticket and raw response through getTicket and getNetworkResponse.
 */
package com.paypal.here.communication.requests;

import com.google.gson.Gson;
import com.paypal.here.domain.merchant.ticket.TicketDTO;
import com.paypal.networking.domain.ServiceNetworkResponse;
import com.paypal.networking.ServiceResponse;
import com.paypal.merchant.sdk.internal.service.impl.AbstractResponse;

public class SendFeedbackResponse extends AbstractResponse implements
        ServiceResponse<TicketDTO, ServiceNetworkResponse> {

    private ServiceNetworkResponse _networkResponse;
    private TicketDTO _ticket;
    private final Gson _objectMapper;

    public SendFeedbackResponse(Gson objectMapper) {
        _objectMapper = objectMapper;
    }

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        _networkResponse = response;

        // Bytes are decoded with the platform default charset.
        String jsonStr = new String(response.data);
        try {
            // The ticket is kept even when the status is not 201, as long as parsing succeeded.
            // After a parse exception it keeps its previous value, which is null on first use.
            _ticket = _objectMapper.fromJson(jsonStr, TicketDTO.class);
            // Only 201 counts as success; for example, a 200 with a valid body still calls
            // onFailure.
            if (_networkResponse.statusCode == 201)
                onSuccess(_ticket);
            else {
                onFailure(response);
            }

        } catch (Exception e) {
            // call back onFailure in case of any parse exceptions
            onFailure(response);
        }
    }

    @Override
    public void basicHttpFailureResponse(ServiceNetworkResponse serviceNetworkResponse) {
        // Does nothing, so isSuccess is left as it was.
        return;
    }

    @Override
    public void onSuccess(TicketDTO ticketDto) {
        this.isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse any) {
        this.isSuccess = false;
    }

    @Override
    public String getCorrelationId() {
        // No correlation id is tracked: callers always get an empty string, and setCorrelationId
        // discards its argument.
        return "";
    }

    @Override
    public void setCorrelationId(String correlationId) {
        // Not implemented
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

}

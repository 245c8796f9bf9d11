/*
 * Gson model whose only field is read from a JSON "ticket" key that holds another object of this
 * same type, so one wrapping level of the payload is unwrapped.
 */
package com.paypal.here.domain.merchant.ticket;

import com.google.gson.annotations.SerializedName;

public class TicketDTO {
    @SerializedName("ticket")
    private TicketDTO _ticket;

    public TicketDTO getTicket()
    {
        return _ticket;
    }

    public void setTicket(final TicketDTO ticket)
    {
        _ticket = ticket;
    }
}

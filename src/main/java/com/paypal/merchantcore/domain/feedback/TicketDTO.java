package com.paypal.merchantcore.domain.feedback;

import com.google.gson.annotations.SerializedName;

/**
 * Data transfer object for storing a ticket
 */
public class TicketDTO {

   /**
    * Gson maps the "ticket" key here; the type nests itself, so one ticket may wrap another.
    */
   @SerializedName("ticket")
   private TicketDTO _ticket;

   public TicketDTO getTicket() {
      return _ticket;
   }

   public void setTicket(TicketDTO ticket) {
      _ticket = ticket;
   }
}

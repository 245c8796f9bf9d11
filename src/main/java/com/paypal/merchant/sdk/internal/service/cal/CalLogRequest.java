/*
 * Builds the POST body that sends a batch of CalMessages to the URL that AllServers gives for the
 * CalAddEvent API. The caller sets the batch with setList, and the shared counters with
 * setCounters, before getPayloadAsString is called. Each message's toJsonObject output is gathered
 * under "CalRemoteEvents", next to a "requestEnvelope" object that holds the error language. In
 * debug mode the request, byte and message counters are raised and logged.
 */
package com.paypal.merchant.sdk.internal.service.cal;

import com.paypal.merchant.sdk.internal.exception.NonSerializableException;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.AbstractJsonRequest;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the request to be sent when we want to post a cal message.
 */
public class CalLogRequest extends AbstractJsonRequest {

    /**
     * setCounters supplies these shared counters; they are used only when the service context is
     * in debug mode and must be set before a payload is built in that mode.
     */
    private AtomicLong totalRequests;
    private AtomicLong totalBytesSent;
    private AtomicLong totalMessages;

    /**
     * The batch to send, used as given; it must be set through setList before getPayloadAsString.
     */
    private List<CalMessage> list;
	private CalLogContext serviceContext;

    /**
     * Create request with payload to be sent
     * @param context
     */
    public CalLogRequest(CalLogContext context) {
        this.serviceContext = context;
    }

    @Override
    public int getMaxRetries() {
        return 1;
    }

    @Override
	public String getURI() {
		return AllServers.getUrlForApi("CalAddEvent");
    }

    @Override
    public String getPayloadAsString() {
        try {
            String data = createPayload();

            if(this.serviceContext.isDebug()) {
                this.totalRequests.incrementAndGet();
                // Counts the bytes of the encoded payload in the default charset, not its
                // character length.
                this.totalBytesSent.addAndGet(data.getBytes().length);

                Logging.d("CalLoggingService", "CALLOG REQUEST: " + data);
                Logging.d("CalLoggingService", "" + "TOTAL BYTES SENT: " + this.totalBytesSent.toString());
                Logging.d("CalLoggingService", "" + "TOTAL REQUESTS SENT: " + this.totalRequests.toString());
                Logging.d("CalLoggingService", "" + "TOTAL MESSAGES SENT: " + this.totalMessages.toString());
            }

            return data;
        }
        catch (JSONException e) {
            Logging.e("PPHSDK", "Problem marshalling cal message to JSON.");
            // JSON errors become the unchecked NonSerializableException, so a partly built payload
            // is never returned.
            throw new NonSerializableException("Problem marshalling cal message to JSON.");
        }
    }

    private String createPayload() throws JSONException {

        JSONObject json = new JSONObject();
        // The envelope holds only errorLanguage, set to en_US, and sits under "requestEnvelope" at
        // the top level, next to the events.
        json.put("errorLanguage", "en_US");

        JSONObject requestEnvelope = new JSONObject();
        requestEnvelope.put("requestEnvelope", json);
        JSONObject jsonMessage;

        List<CalMessage> messages = this.list;
        int size = messages.size();

        for (int i = 0; i <= size-1; i++) {
            jsonMessage = messages.get(i).toJsonObject();

            if(jsonMessage != null) {
                // One message leaves CalRemoteEvents as a single object, two or more make it an
                // array, and an empty list sends only the requestEnvelope entry.
                requestEnvelope.accumulate("CalRemoteEvents", jsonMessage);
            }

            if(this.serviceContext.isDebug()) {
                // Counts every list entry, including entries whose JSON was null and so left out
                // of the body.
                this.totalMessages.incrementAndGet();
            }
        }

        return requestEnvelope.toString();
    }


    /**
     * sets a queue that will be posted in a single request to the back end
     * @param queue
     */
    public void setList(List<CalMessage> queue) {
        this.list = queue;
    }

    /**
     * Sets counters total requests, bytes sent and total messages
     * @param totalBytesSent
     * @param totalRequests
     * @param totalMessages
     */
    public void setCounters(AtomicLong totalBytesSent, AtomicLong totalRequests, AtomicLong totalMessages) {
        this.totalBytesSent = totalBytesSent;
        this.totalRequests = totalRequests;
        this.totalMessages = totalMessages;
    }
}

/*
 * Builds the POST body that sends a batch of CalMessages to the Here API cal endpoint. The caller
 * sets the batch with setList, and the shared counters with setCounters, before getPayloadAsString
 * is called. The payload is one JSON object whose "events" key gathers each message's
 * toJsonObjectHereApi output. In debug mode the request, byte and message counters are raised and
 * logged.
 */
package com.paypal.merchant.sdk.internal.service.cal;

import com.paypal.merchant.sdk.internal.exception.NonSerializableException;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AbstractHereJsonRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.networking.ServiceRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the request to be sent when we want to post a cal message. It uses the Here API.
 */
public class CalLogHereRequest extends AbstractHereJsonRequest {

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
    public CalLogHereRequest(CalLogContext context) {
        this.serviceContext = context;
    }

    @Override
    public int getMaxRetries() {
        return 1;
    }

    @Override
	public String getURI() {
		return AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/cal";
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString() {
        try {
            String data = createPayload();

            if(this.serviceContext.isDebug()) {
                this.totalRequests.incrementAndGet();
                // Counts the bytes of the encoded payload, so a 120-character ASCII body adds 120
                // to the shared total.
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
            // JSON errors are logged and rethrown as the unchecked NonSerializableException, so a
            // partly built payload is never returned.
            throw new NonSerializableException("Problem marshalling cal message to JSON.");
        }
    }

    private String createPayload() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject jsonMessage;

        List<CalMessage> messages = this.list;
        int size = messages.size();

        for (int i = 0; i <= size-1; i++) {
            jsonMessage = messages.get(i).toJsonObjectHereApi();

            if(jsonMessage != null) {
                // accumulate stores the first message as a plain object under "events" and makes
                // the key an array only from the second message on; with no messages the body is
                // just "{}".
                json.accumulate("events", jsonMessage);
            }

            if(this.serviceContext.isDebug()) {
                // Counts every list entry, including entries whose JSON was null and so left out
                // of the body.
                this.totalMessages.incrementAndGet();
            }
        }

        return json.toString();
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
